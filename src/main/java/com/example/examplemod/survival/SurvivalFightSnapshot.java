/*
 * Holds a read-only record of one finished Survival round's combat, scaling and player-state
 * numbers, and the only way to build one is capture. capture reads an encounter plus its opponent
 * definition, scaling snapshot and technique telemetry, substitutes defaults wherever any of those
 * three is null, and hands every value to the private constructor. The constructor passes each
 * value through the helpers at the bottom, so readers of the public fields can rely on counts
 * never being negative, round, tier and level being at least 1, and string fields never being
 * null.
 */
package com.example.examplemod.survival;

/**
 * Immutable terminal-state telemetry from a finished Survival round.
 */
public final class SurvivalFightSnapshot {
    public final int roundNumber;
    public final int tier;
    public final boolean boss;
    public final long baseScore;
    public final long fightTicks;

    public final long rawDamageDealt;

    public final long effectiveDamageDealt;
    public final long damageTaken;
    public final long totalHits;
    public final long highestCombo;
    public final long highestComboDamage;

    public final long specialHits;
    public final long specialRawDamage;
    public final long specialEffectiveDamage;
    public final long eligibleTechniqueUses;
    public final double styleCreditUnits;
    public final int uniqueTechniques;
    public final int uniqueCategories;

    public final long procHits;
    public final long utilityProcHits;
    public final double procScoreUnits;
    public final String lastTechniqueId;
    public final String finisherTechnique;

    public final int opponentTransformations;
    public final String lastOpponentForm;
    public final int playerTransformations;
    public final int playerLevel;
    public final double playerMultiplier;
    public final double strengthRatio;
    public final int playerStartBody;
    public final int playerMaxBody;
    public final int playerEndBody;
    public final double bodyRemainingPercent;

    public final double opponentPower;
    public final double opponentStartHealth;
    public final double opponentMaxHealth;
    public final double opponentMelee;
    public final double opponentRegen;
    public final double shadowDamageReference;
    public final double shadowHealthReference;
    public final double roundHealthScale;
    public final double roundDamageScale;
    public final double roundRegenScale;

    public final long playerFormSamples;
    public final double averageFormScoreUnits;
    public final double peakFormScoreUnits;
    public final String peakFormSummary;
    public final double raceMastery;
    public final int playerRace;
    public final String playerRaceName;
    public final int racialSkillLevel;
    public final int racialSkillMax;

    /**
     * Arguments are positional and many share a type, so a swapped pair of longs or doubles in
     * capture would compile and silently land in the wrong fields; keep the parameter order in
     * step with the field order.
     */
    private SurvivalFightSnapshot(int roundNumber, int tier, boolean boss, long baseScore, long fightTicks,
                                  long rawDamageDealt, long effectiveDamageDealt, long damageTaken,
                                  long totalHits, long highestCombo, long highestComboDamage,
                                  long specialHits, long specialRawDamage, long specialEffectiveDamage,
                                  long eligibleTechniqueUses, double styleCreditUnits, int uniqueTechniques,
                                  int uniqueCategories, long procHits, long utilityProcHits,
                                  double procScoreUnits, String lastTechniqueId, String finisherTechnique,
                                  int opponentTransformations, String lastOpponentForm,
                                  int playerTransformations, int playerLevel, double playerMultiplier,
                                  double strengthRatio, int playerStartBody, int playerMaxBody,
                                  int playerEndBody, double bodyRemainingPercent, double opponentPower,
                                  double opponentStartHealth, double opponentMaxHealth, double opponentMelee,
                                  double opponentRegen, double shadowDamageReference, double shadowHealthReference,
                                  double roundHealthScale, double roundDamageScale, double roundRegenScale,
                                  long playerFormSamples, double averageFormScoreUnits,
                                  double peakFormScoreUnits, String peakFormSummary, double raceMastery,
                                  int playerRace, String playerRaceName, int racialSkillLevel,
                                  int racialSkillMax) {
        // Floors at 1, so a zero or negative round from the encounter is stored as round 1; tier
        // and playerLevel follow the same rule.
        this.roundNumber = Math.max(1, roundNumber);
        this.tier = Math.max(1, tier);
        this.boss = boss;
        this.baseScore = Math.max(0L, baseScore);
        this.fightTicks = Math.max(0L, fightTicks);
        this.rawDamageDealt = Math.max(0L, rawDamageDealt);
        this.effectiveDamageDealt = Math.max(0L, effectiveDamageDealt);
        this.damageTaken = Math.max(0L, damageTaken);
        this.totalHits = Math.max(0L, totalHits);
        this.highestCombo = Math.max(0L, highestCombo);
        this.highestComboDamage = Math.max(0L, highestComboDamage);
        this.specialHits = Math.max(0L, specialHits);
        this.specialRawDamage = Math.max(0L, specialRawDamage);
        this.specialEffectiveDamage = Math.max(0L, specialEffectiveDamage);
        this.eligibleTechniqueUses = Math.max(0L, eligibleTechniqueUses);
        // saneNonNegative turns NaN, either infinity or any negative into 0, while a real zero is
        // kept.
        this.styleCreditUnits = saneNonNegative(styleCreditUnits);
        this.uniqueTechniques = Math.max(0, uniqueTechniques);
        this.uniqueCategories = Math.max(0, uniqueCategories);
        this.procHits = Math.max(0L, procHits);
        this.utilityProcHits = Math.max(0L, utilityProcHits);
        this.procScoreUnits = saneNonNegative(procScoreUnits);
        // safeString trims and cuts to 96 characters, so these fields are never null and never
        // longer than that.
        this.lastTechniqueId = safeString(lastTechniqueId);
        this.finisherTechnique = safeString(finisherTechnique);
        this.opponentTransformations = Math.max(0, opponentTransformations);
        // Only null is replaced here; unlike the safeString fields, this value is neither trimmed
        // nor shortened.
        this.lastOpponentForm = lastOpponentForm == null ? "" : lastOpponentForm;
        this.playerTransformations = Math.max(0, playerTransformations);
        this.playerLevel = Math.max(1, playerLevel);
        // sanePositive means a zero, negative or non-finite multiplier is stored as 1.0, so these
        // fields are never zero.
        this.playerMultiplier = sanePositive(playerMultiplier, 1.0D);
        this.strengthRatio = sanePositive(strengthRatio, 1.0D);
        // The three body values are stored unchanged and may be negative; only the derived
        // percentage below is clamped.
        this.playerStartBody = playerStartBody;
        this.playerMaxBody = playerMaxBody;
        this.playerEndBody = playerEndBody;
        // Clamped to 0..100; a NaN or infinite percentage becomes 0.
        this.bodyRemainingPercent = clamp(bodyRemainingPercent, 0.0D, 100.0D);
        this.opponentPower = sanePositive(opponentPower, 1.0D);
        this.opponentStartHealth = sanePositive(opponentStartHealth, 1.0D);
        // The fallback is the already sanitized start health, so this must run after
        // opponentStartHealth is set; a max of 0 with a start of 500 is stored as 500.
        this.opponentMaxHealth = sanePositive(opponentMaxHealth, this.opponentStartHealth);
        this.opponentMelee = sanePositive(opponentMelee, 1.0D);
        this.opponentRegen = saneNonNegative(opponentRegen);
        // capture passes -1 for both shadow references when the scaling snapshot is missing, and
        // that lands here as 0.
        this.shadowDamageReference = saneNonNegative(shadowDamageReference);
        this.shadowHealthReference = saneNonNegative(shadowHealthReference);
        this.roundHealthScale = sanePositive(roundHealthScale, 1.0D);
        this.roundDamageScale = sanePositive(roundDamageScale, 1.0D);
        this.roundRegenScale = sanePositive(roundRegenScale, 1.0D);
        this.playerFormSamples = Math.max(0L, playerFormSamples);
        this.averageFormScoreUnits = saneNonNegative(averageFormScoreUnits);
        this.peakFormScoreUnits = saneNonNegative(peakFormScoreUnits);
        this.peakFormSummary = safeString(peakFormSummary);
        // Mastery is held to the 0..1 range.
        this.raceMastery = clamp(raceMastery, 0.0D, 1.0D);
        // Race is stored as given, with no range check.
        this.playerRace = playerRace;
        this.playerRaceName = safeString(playerRaceName);
        this.racialSkillLevel = Math.max(0, racialSkillLevel);
        this.racialSkillMax = Math.max(0, racialSkillMax);
    }

    /**
     * Captures terminal arena telemetry.  Returns null when the encounter is null.
     */
    public static SurvivalFightSnapshot capture(SurvivalEncounter encounter, long nowTick) {
        if (encounter == null) {
            return null;
        }

        // Any of these three may be null; every use below checks before dereferencing and supplies
        // a default instead.
        SurvivalOpponentDefinition def = encounter.getOpponent();
        SurvivalPlayerScaleSnapshot scaling = encounter.getScalingSnapshot();
        SurvivalTechniqueTelemetry tech = encounter.getTechniqueTelemetry();

        int startBody = encounter.getPlayerStartBody();
        int maxBody = encounter.getPlayerMaxBody();
        int endBody = encounter.getPlayerLastBody();
        double bodyPct;
        // Percentage comes from raw body values when they look usable: endBody 300 of maxBody 1200
        // gives 25.0. Otherwise the encounter's own percentage is used, and a negative result from
        // it is read as full health, 100.
        if (maxBody > 0 && endBody >= 0) {
            bodyPct = ((double) endBody * 100.0D) / (double) maxBody;
        } else {
            bodyPct = encounter.getPlayerBodyPercent();
            if (bodyPct < 0.0D) {
                bodyPct = 100.0D;
            }
        }

        // With no opponent definition the round records tier 1, no boss and base score 0; with no
        // scaling snapshot, level, multiplier, melee and regen come from the encounter, the
        // strength ratio and round scales are 1, and the shadow references are stored as 0.
        return new SurvivalFightSnapshot(
                encounter.getRoundNumber(),
                def == null ? 1 : def.getTier(),
                def != null && def.isBoss(),
                def == null ? 0L : def.getBaseScore(),
                encounter.getFightDurationTicks(nowTick),
                encounter.getRawDamageDealt(),
                encounter.getEffectiveDamageDealt(),
                encounter.getDamageTaken(),
                tech == null ? 0L : tech.getTotalHits(),
                encounter.getHighestCombo(),
                encounter.getHighestComboDamage(),
                tech == null ? 0L : tech.getSpecialHits(),
                tech == null ? 0L : tech.getSpecialRawDamage(),
                tech == null ? 0L : tech.getSpecialEffectiveDamage(),
                tech == null ? 0L : tech.getEligibleTechniqueUses(),
                tech == null ? 0.0D : tech.getStyleCreditUnits(),
                tech == null ? 0 : tech.getUniqueTechniqueCount(),
                tech == null ? 0 : tech.getUniqueCategoryCount(),
                tech == null ? 0L : tech.getProcHits(),
                tech == null ? 0L : tech.getUtilityProcHits(),
                tech == null ? 0.0D : tech.getProcScoreUnits(),
                tech == null ? "" : tech.getLastTechniqueId(),
                tech == null ? "" : tech.getFinisherTechnique(),
                encounter.getOpponentTransformations(),
                encounter.getLastOpponentForm(),
                encounter.getPlayerTransformations(),
                scaling == null ? Math.max(1, encounter.getScalingPlayerLevel()) : scaling.scaledLevel,
                scaling == null ? encounter.getScalingPlayerMultiplier() : scaling.currentMultiplier,
                scaling == null ? 1.0D : scaling.strengthRatio,
                startBody,
                maxBody,
                endBody,
                bodyPct,
                encounter.getOpponentPower(),
                encounter.getOpponentStartHealth(),
                encounter.getOpponentMaxHealth(),
                scaling == null ? encounter.getScaledOpponentMelee() : scaling.melee,
                scaling == null ? encounter.getScaledOpponentRegen() : scaling.combatRegen,
                scaling == null ? -1.0D : scaling.shadowDamageReference,
                scaling == null ? -1.0D : scaling.shadowHealthReference,
                scaling == null ? 1.0D : scaling.roundHealthScale,
                scaling == null ? 1.0D : scaling.roundDamageScale,
                scaling == null ? 1.0D : scaling.roundRegenScale,
                encounter.getPlayerFormSamples(),
                encounter.getPlayerAverageFormScoreUnits(),
                encounter.getPlayerPeakFormScoreUnits(),
                encounter.getPlayerPeakFormSummary(),
                encounter.getPlayerRaceMasteryPeak(),
                encounter.getPlayerRace(),
                encounter.getPlayerRaceName(),
                encounter.getPlayerRacialSkillLevel(),
                encounter.getPlayerRacialSkillMax());
    }

    /**
     * Null becomes "", everything else is trimmed first and then cut to its first 96 characters,
     * so "  abc  " becomes "abc".
     */
    private static String safeString(String value) {
        String s = value == null ? "" : value.trim();
        if (s.length() > 96) {
            s = s.substring(0, 96);
        }
        return s;
    }

    /**
     * Returns the fallback for NaN, either infinity, zero or any negative: (-2, 1.0) gives 1.0
     * while (0.5, 1.0) keeps 0.5.
     */
    private static double sanePositive(double value, double fallback) {
        return Double.isNaN(value) || Double.isInfinite(value) || value <= 0.0D ? fallback : value;
    }

    /**
     * Unlike sanePositive, zero is a valid result here and is also the replacement for bad input.
     */
    private static double saneNonNegative(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) || value < 0.0D ? 0.0D : value;
    }

    /**
     * Non-finite input returns min, even positive infinity, so clamp(+inf, 0, 100) gives 0, while
     * clamp(150, 0, 100) gives 100.
     */
    private static double clamp(double value, double min, double max) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return min;
        }
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }
}
