/*
 * Holds one survival score as an immutable record: each bonus, the raw counts and ratios behind
 * them, the total, and details of the player's level, forms and race. The package-private
 * constructor sanitises most values on the way in. Counts and bonuses are floored at zero,
 * fractional units are forced to finite non-negative numbers, mastery is clamped to 0..1 and null
 * strings become empty. Readers can then display the fields without their own checks.
 */
package com.example.examplemod.survival;

/** Itemised survival score with the values it was computed from. */
public final class SurvivalScoreBreakdown {
    /**
     * Public final fields with no getters; values are fixed once the constructor returns.
     */
    public final long baseOpponent;
    public final double challengeRatio;
    public final double challengeMultiplier;
    public final long challengeAdjustment;
    public final long damageBonus;
    public final long bodyBonus;
    public final long comboBonus;
    public final long quickFinishBonus;
    public final long depthBonus;
    public final long transformationBonus;
    public final long bossBonus;
    public final long perfectBonus;
    public final long techniqueVarietyBonus;
    public final long categoryVarietyBonus;
    public final long eligibleUseBonus;
    public final long specialHitBonus;
    public final long specialDamageBonus;
    public final long procBonus;
    public final long finisherBonus;
    public final long totalHits;
    public final long specialHits;
    public final long specialEffectiveDamage;
    public final long eligibleTechniqueUses;
    public final double styleCreditUnits;
    public final int uniqueTechniques;
    public final int uniqueCategories;
    public final long procHits;
    public final String finisherTechnique;
    public final int playerLevel;
    public final double levelMultiplier;
    public final long levelBonus;
    public final long survivalTuningBonus;
    public final long totalScore;
    public final long effectiveDamage;
    public final long fightTicks;
    public final long highestCombo;
    public final int opponentTransformations;
    public final int playerTransformations;
    public final long playerFormBonus;
    public final long raceMasteryBonus;
    public final double averageFormScoreUnits;
    public final double peakFormScoreUnits;
    public final String peakFormSummary;
    public final double raceMastery;
    public final int playerRace;
    public final String playerRaceName;
    public final int racialSkillLevel;
    public final int racialSkillMax;

    /**
     * Package-private, so instances are built only inside this package.
     */
    SurvivalScoreBreakdown(long baseOpponent, double challengeRatio,
            double challengeMultiplier, long challengeAdjustment,
            long damageBonus, long bodyBonus, long comboBonus,
            long quickFinishBonus, long depthBonus,
            long transformationBonus, long bossBonus, long perfectBonus,
            long techniqueVarietyBonus, long categoryVarietyBonus,
            long eligibleUseBonus, long specialHitBonus,
            long specialDamageBonus, long procBonus, long finisherBonus,
            long totalHits, long specialHits, long specialEffectiveDamage,
            long eligibleTechniqueUses, double styleCreditUnits,
            int uniqueTechniques, int uniqueCategories, long procHits,
            String finisherTechnique, int playerLevel, double levelMultiplier,
            long levelBonus, long survivalTuningBonus, long totalScore,
            long effectiveDamage, long fightTicks, long highestCombo,
            int opponentTransformations, int playerTransformations,
            long playerFormBonus, long raceMasteryBonus,
            double averageFormScoreUnits, double peakFormScoreUnits,
            String peakFormSummary, double raceMastery, int playerRace,
            String playerRaceName, int racialSkillLevel,
            int racialSkillMax) {
        this.baseOpponent = Math.max(0L, baseOpponent);
        // The challenge ratio, multiplier and adjustment are stored as given, so unlike the
        // bonuses they may be negative or non-finite.
        this.challengeRatio = challengeRatio;
        this.challengeMultiplier = challengeMultiplier;
        this.challengeAdjustment = challengeAdjustment;
        this.damageBonus = Math.max(0L, damageBonus);
        this.bodyBonus = Math.max(0L, bodyBonus);
        this.comboBonus = Math.max(0L, comboBonus);
        this.quickFinishBonus = Math.max(0L, quickFinishBonus);
        this.depthBonus = Math.max(0L, depthBonus);
        this.transformationBonus = Math.max(0L, transformationBonus);
        this.bossBonus = Math.max(0L, bossBonus);
        this.perfectBonus = Math.max(0L, perfectBonus);
        this.techniqueVarietyBonus = Math.max(0L, techniqueVarietyBonus);
        this.categoryVarietyBonus = Math.max(0L, categoryVarietyBonus);
        this.eligibleUseBonus = Math.max(0L, eligibleUseBonus);
        this.specialHitBonus = Math.max(0L, specialHitBonus);
        this.specialDamageBonus = Math.max(0L, specialDamageBonus);
        this.procBonus = Math.max(0L, procBonus);
        this.finisherBonus = Math.max(0L, finisherBonus);
        this.totalHits = Math.max(0L, totalHits);
        this.specialHits = Math.max(0L, specialHits);
        this.specialEffectiveDamage = Math.max(0L, specialEffectiveDamage);
        this.eligibleTechniqueUses = Math.max(0L, eligibleTechniqueUses);
        // Fractional style credit goes through saneNonNegative, so NaN or -2.5 becomes 0.
        this.styleCreditUnits = saneNonNegative(styleCreditUnits);
        this.uniqueTechniques = Math.max(0, uniqueTechniques);
        this.uniqueCategories = Math.max(0, uniqueCategories);
        this.procHits = Math.max(0L, procHits);
        // Null becomes "", so display code can use the finisher name without a null check.
        this.finisherTechnique = finisherTechnique == null ? "" : finisherTechnique;
        // Player level is floored at 1, not 0.
        this.playerLevel = Math.max(1, playerLevel);
        // Stored as passed, with no clamping.
        this.levelMultiplier = levelMultiplier;
        this.levelBonus = Math.max(0L, levelBonus);
        this.survivalTuningBonus = Math.max(0L, survivalTuningBonus);
        // Stored as passed, floored at zero; it is not recomputed from the bonus fields, so it
        // need not equal their sum.
        this.totalScore = Math.max(0L, totalScore);
        this.effectiveDamage = Math.max(0L, effectiveDamage);
        this.fightTicks = Math.max(0L, fightTicks);
        this.highestCombo = Math.max(0L, highestCombo);
        this.opponentTransformations = Math.max(0, opponentTransformations);
        this.playerTransformations = Math.max(0, playerTransformations);
        this.playerFormBonus = Math.max(0L, playerFormBonus);
        this.raceMasteryBonus = Math.max(0L, raceMasteryBonus);
        this.averageFormScoreUnits = saneNonNegative(averageFormScoreUnits);
        this.peakFormScoreUnits = saneNonNegative(peakFormScoreUnits);
        this.peakFormSummary = peakFormSummary == null ? "" : peakFormSummary;
        // Mastery is clamped to 0..1: 1.4 stores 1.0, and NaN or -0.2 stores 0.
        this.raceMastery = clamp01(raceMastery);
        // The race id is stored unchanged, negative values included.
        this.playerRace = playerRace;
        this.playerRaceName = playerRaceName == null
                ? "" : playerRaceName;
        this.racialSkillLevel = Math.max(0, racialSkillLevel);
        this.racialSkillMax = Math.max(0, racialSkillMax);
    }

    /**
     * Any non-finite or negative input becomes 0; finite non-negative values pass through
     * unchanged.
     */
    private static double saneNonNegative(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value) || value < 0.0D) {
            return 0.0D;
        }
        return value;
    }

    /**
     * Like saneNonNegative but also capped at 1, so positive infinity maps to 0, not 1.
     */
    private static double clamp01(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value) || value < 0.0D) {
            return 0.0D;
        }
        return value > 1.0D ? 1.0D : value;
    }
}
