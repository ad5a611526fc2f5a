/*
 * Accumulates the state of one fight: opponent identity and health, player resource baselines,
 * damage totals, combo chains, form samples, scaling values, squad progress and the final result.
 * attachOpponent, attachScaling and snapshotPlayer set the baselines, and start fixes the start
 * tick. Per-tick sample methods then turn observed drops in player body and opponent health into
 * damage counters. The record methods add hits, combos and technique data, and every long counter
 * saturates at Long.MAX_VALUE instead of wrapping. complete closes any open combo, stamps the end
 * tick and locks the encounter, after which attachScoreResult and complete change nothing.
 */
package com.example.examplemod.survival;

/**
 * Combat-local state for one encounter.  The class is framework-free and
 * touches no Minecraft, CustomNPCs, or Forge runtime classes.
 */
public final class SurvivalEncounter {

    private final SurvivalOpponentDefinition opponent;
    private final int roundNumber;
    private final long createdTick;

    /**
     * -1 and empty strings mark opponent data not yet filled in by attachOpponent.
     */
    private int opponentEntityId = -1;
    private String opponentUuid = "";
    private String opponentDisplayName = "";
    private int dimensionId;
    /**
     * -1 means unset; getFightDurationTicks gives 0 for an unset start and measures up to the
     * current tick for an unset end.
     */
    private long fightStartTick = -1L;
    private long fightEndTick = -1L;

    private double opponentPower = 1.0D;
    /**
     * -1 marks unknown health; sampleOpponentHealth counts drops only once opponentLastHealth is
     * non-negative.
     */
    private float opponentStartHealth = -1F;
    private float opponentMaxHealth = -1F;
    private float opponentLastHealth = -1F;

    // Player/opponent difficulty scaling, set by attachScaling
    private int scalingPlayerLevel = -1;
    private double scalingPlayerMultiplier = 1.0D;
    private double scaledOpponentMelee = -1D;
    private double scaledOpponentHealth = -1D;
    private double scaledOpponentRegen = -1D;
    private SurvivalPlayerScaleSnapshot scalingSnapshot;

    private int opponentTransformations;
    private String lastOpponentForm = "";

    /**
     * -1 means no snapshot yet; samplePlayerBody ignores drops until playerLastBody is
     * non-negative, and getPlayerBodyPercent returns -1.
     */
    private int playerStartBody = -1;
    private int playerMaxBody = -1;
    private int playerLastBody = -1;
    private int playerStartKi = -1;
    private int playerMaxKi = -1;
    private int playerStartStamina = -1;
    private int playerMaxStamina = -1;
    private String playerStartFormSignature = "";
    private String playerLastFormSignature = "";
    private int playerTransformations;

    // Form score samples for the running average and peak.
    private long playerFormSamples;
    /**
     * Capped at 1e9 by samplePlayerFormScore, so the running average stays finite.
     */
    private double playerFormScoreUnitsTotal;
    private double playerFormScoreUnitsPeak;
    private String playerPeakFormSummary = "";
    // Race data taken from the sample with the highest race mastery.
    private double playerRaceMasteryPeak;
    private int playerRace = -1;
    private String playerRaceName = "";
    private int playerRacialSkillLevel;
    private int playerRacialSkillMax;

    /**
     * Damage counters only ever grow and stop at Long.MAX_VALUE through safeAdd.
     */
    private long rawDamageDealt;
    private long effectiveDamageDealt;
    private long damageTaken;
    private final SurvivalTechniqueTelemetry techniqueTelemetry = new SurvivalTechniqueTelemetry();

    /**
     * currentCombo and currentComboDamage describe the open chain; the highest values keep the
     * best chain and are updated on every hit and again when a chain ends.
     */
    private long currentCombo;
    private long highestCombo;
    private long currentComboDamage;
    private long highestComboDamage;
    private long lastComboHitTick = -1L;

    private long opponentMissingSinceTick = -1L;
    private long score;
    private SurvivalFightSnapshot fightSnapshot;
    private SurvivalScoreBreakdown scoreBreakdown;
    private boolean completed;

    // Squad progress: total members and how many are still undefeated.
    private int squadTotal;
    private int squadRemaining;

    public SurvivalEncounter(SurvivalOpponentDefinition opponent, int roundNumber, long createdTick) {
        if (opponent == null) throw new IllegalArgumentException("opponent cannot be null");
        this.opponent = opponent;
        // Round numbers below 1 are raised to 1.
        this.roundNumber = Math.max(1, roundNumber);
        this.createdTick = createdTick;
    }

    public SurvivalOpponentDefinition getOpponent() { return opponent; }
    public int getRoundNumber() { return roundNumber; }
    public long getCreatedTick() { return createdTick; }
    public int getOpponentEntityId() { return opponentEntityId; }
    public String getOpponentUuid() { return opponentUuid; }
    public String getOpponentDisplayName() { return opponentDisplayName; }
    public int getDimensionId() { return dimensionId; }
    public long getFightStartTick() { return fightStartTick; }
    public long getFightEndTick() { return fightEndTick; }
    public double getOpponentPower() { return opponentPower; }
    public float getOpponentStartHealth() { return opponentStartHealth; }
    public float getOpponentMaxHealth() { return opponentMaxHealth; }
    public float getOpponentLastHealth() { return opponentLastHealth; }

    public int getScalingPlayerLevel() { return scalingPlayerLevel; }
    public double getScalingPlayerMultiplier() { return scalingPlayerMultiplier; }
    public double getScaledOpponentMelee() { return scaledOpponentMelee; }
    public double getScaledOpponentHealth() { return scaledOpponentHealth; }
    public double getScaledOpponentRegen() { return scaledOpponentRegen; }
    public SurvivalPlayerScaleSnapshot getScalingSnapshot() { return scalingSnapshot; }

    public int getOpponentTransformations() { return opponentTransformations; }
    public String getLastOpponentForm() { return lastOpponentForm; }

    public int getPlayerStartBody() { return playerStartBody; }
    public int getPlayerMaxBody() { return playerMaxBody; }
    public int getPlayerLastBody() { return playerLastBody; }
    public int getPlayerStartKi() { return playerStartKi; }
    public int getPlayerMaxKi() { return playerMaxKi; }
    public int getPlayerStartStamina() { return playerStartStamina; }
    public int getPlayerMaxStamina() { return playerMaxStamina; }
    public String getPlayerStartFormSignature() { return playerStartFormSignature; }
    public String getPlayerLastFormSignature() { return playerLastFormSignature; }
    public int getPlayerTransformations() { return playerTransformations; }
    public long getPlayerFormSamples() { return playerFormSamples; }
    public double getPlayerAverageFormScoreUnits() {
        // Returns 0 when there are no samples, avoiding a division by zero.
        return playerFormSamples <= 0L ? 0D : playerFormScoreUnitsTotal / playerFormSamples;
    }
    public double getPlayerPeakFormScoreUnits() { return playerFormScoreUnitsPeak; }
    public String getPlayerPeakFormSummary() { return playerPeakFormSummary; }
    public double getPlayerRaceMasteryPeak() { return playerRaceMasteryPeak; }
    public int getPlayerRace() { return playerRace; }
    public String getPlayerRaceName() { return playerRaceName; }
    public int getPlayerRacialSkillLevel() { return playerRacialSkillLevel; }
    public int getPlayerRacialSkillMax() { return playerRacialSkillMax; }

    public long getRawDamageDealt() { return rawDamageDealt; }
    public long getEffectiveDamageDealt() { return effectiveDamageDealt; }
    public long getDamageTaken() { return damageTaken; }
    public SurvivalTechniqueTelemetry getTechniqueTelemetry() { return techniqueTelemetry; }
    public long getCurrentCombo() { return currentCombo; }
    public long getHighestCombo() { return highestCombo; }
    public long getHighestComboDamage() { return highestComboDamage; }
    public long getLastComboHitTick() { return lastComboHitTick; }
    public long getOpponentMissingSinceTick() { return opponentMissingSinceTick; }
    public long getScore() { return score; }
    public SurvivalFightSnapshot getFightSnapshot() { return fightSnapshot; }
    public SurvivalScoreBreakdown getScoreBreakdown() { return scoreBreakdown; }
    public boolean isCompleted() { return completed; }

    /**
     * A total of 1 (single opponent) or 0 (never initialised) is not treated as a squad.
     */
    public boolean isSquadEncounter() { return squadTotal > 1; }
    public int getSquadTotal() { return squadTotal; }
    public int getSquadRemaining() { return squadRemaining; }

    void initSquad(int total) {
        // Negative totals become 0, and the remaining count starts full.
        squadTotal = Math.max(0, total);
        squadRemaining = squadTotal;
    }

    boolean recordSquadMemberDefeat() {
        // Returns false once no members remain, so extra defeats never push the count below 0.
        if (squadRemaining <= 0) return false;
        squadRemaining--;
        return true;
    }

    void attachOpponent(int entityId, String uuid, String displayName, int dimensionId,
                        double power, float health, float maxHealth) {
        this.opponentEntityId = entityId;
        // Null identity strings become empty.
        this.opponentUuid = uuid == null ? "" : uuid;
        this.opponentDisplayName = displayName == null ? "" : displayName;
        this.dimensionId = dimensionId;
        this.opponentPower = sanitizePower(power);
        this.opponentStartHealth = health;
        this.opponentMaxHealth = maxHealth;
        // The last health starts equal to the start health, so the first sampled drop is measured
        // from it.
        this.opponentLastHealth = health;
    }

    void attachScaling(SurvivalPlayerScaleSnapshot scaling) {
        // A null snapshot keeps the earlier values (defaults: level -1, multiplier 1, scaled stats
        // -1).
        if (scaling == null) {
            return;
        }
        this.scalingSnapshot = scaling;
        this.scalingPlayerLevel = scaling.scaledLevel;
        this.scalingPlayerMultiplier = scaling.currentMultiplier;
        this.scaledOpponentMelee = scaling.melee;
        this.scaledOpponentHealth = scaling.maxHealth;
        this.scaledOpponentRegen = scaling.combatRegen;
    }

    /**
     * Returns false when a non-empty form matches the previous one (ignoring case);
     * otherwise counts a transformation and returns true.
     */
    public boolean recordOpponentTransformation(String formName) {
        String form = formName == null ? "" : formName.trim();
        // Names longer than 64 characters are cut before the comparison and before storage, so
        // repeats match on the same prefix.
        if (form.length() > 64) {
            form = form.substring(0, 64);
        }
        // An empty form never matches, so each null or blank name counts as a new transformation;
        // "SSJ" after "ssj" returns false.
        if (form.length() > 0 && form.equalsIgnoreCase(lastOpponentForm)) {
            return false;
        }
        opponentTransformations++;
        lastOpponentForm = form;
        return true;
    }

    void snapshotPlayer(int body, int maxBody, int ki, int maxKi, int stamina, int maxStamina) {
        snapshotPlayer(body, maxBody, ki, maxKi, stamina, maxStamina, "");
    }

    void snapshotPlayer(int body, int maxBody, int ki, int maxKi, int stamina, int maxStamina, String formSignature) {
        this.playerStartBody = body;
        this.playerMaxBody = maxBody;
        // The last body equals the start body, so damage taken is measured from this snapshot.
        this.playerLastBody = body;
        this.playerStartKi = ki;
        this.playerMaxKi = maxKi;
        this.playerStartStamina = stamina;
        this.playerMaxStamina = maxStamina;
        this.playerStartFormSignature = normalizeSignature(formSignature);
        this.playerLastFormSignature = this.playerStartFormSignature;
    }

    /** Adds one form score sample for the current player tick. */
    void samplePlayerFormScore(SurvivalPlayerFormScoreProfile profile) {
        // Unavailable profiles add no sample and leave the average unchanged.
        if (profile == null || !profile.available) {
            return;
        }
        playerFormSamples = safeAdd(playerFormSamples, 1L);
        double units = profile.formScoreUnits;
        // NaN, infinite or negative units still count as a sample, but of 0, which lowers the
        // average.
        if (Double.isNaN(units) || Double.isInfinite(units) || units < 0D) {
            units = 0D;
        }
        playerFormScoreUnitsTotal += units;
        if (Double.isInfinite(playerFormScoreUnitsTotal) || playerFormScoreUnitsTotal > 1_000_000_000D) {
            playerFormScoreUnitsTotal = 1_000_000_000D;
        }
        // The >= means that among equal peaks the latest summary wins, and because the peak starts
        // at 0 the first valid sample always sets it.
        if (units >= playerFormScoreUnitsPeak) {
            playerFormScoreUnitsPeak = units;
            playerPeakFormSummary = normalizeSignature(profile.formSummary);
        }
        // All race fields are replaced together from one profile, so they always describe the same
        // sample; any mastery at or above the peak (initially 0) replaces them.
        if (profile.raceMastery >= playerRaceMasteryPeak) {
            playerRaceMasteryPeak = profile.raceMastery;
            playerRace = profile.race;
            playerRaceName = normalizeSignature(profile.raceName);
            playerRacialSkillLevel = profile.racialSkillLevel;
            playerRacialSkillMax = profile.racialSkillMax;
        }
    }

    /**
     * Returns true only when the form signature changed after the first
     * readable form signature.
     */
    boolean samplePlayerTransformation(String formSignature) {
        String next = normalizeSignature(formSignature);
        if (next.length() == 0) {
            return false;
        }
        // The first non-empty signature only seeds the baseline, and the start signature too if
        // the snapshot had none, without counting a change.
        if (playerLastFormSignature.length() == 0) {
            playerLastFormSignature = next;
            if (playerStartFormSignature.length() == 0) {
                playerStartFormSignature = next;
            }
            return false;
        }
        if (next.equals(playerLastFormSignature)) {
            return false;
        }
        playerLastFormSignature = next;
        playerTransformations++;
        return true;
    }

    void start(long nowTick) {
        // Only the first call sets the tick, so repeated starts keep the original start.
        if (fightStartTick < 0L) fightStartTick = nowTick;
    }

    /** Observes the player's current body and converts drops into damage taken. */
    long samplePlayerBody(int body) {
        if (body < 0) return 0L;
        long lost = 0L;
        // Rises in body only move the baseline, and only drops add damage: from last 500, a
        // reading of 420 adds 80, and a later 450 adds nothing and becomes the new baseline.
        if (playerLastBody >= 0 && body < playerLastBody) {
            lost = (long) playerLastBody - (long) body;
            damageTaken = safeAdd(damageTaken, lost);
        }
        playerLastBody = body;
        return lost;
    }

    /** Observes the opponent's current health and converts drops into effective damage. */
    long sampleOpponentHealth(float health) {
        // Invalid readings are ignored entirely and leave the baseline unchanged.
        if (Float.isNaN(health) || Float.isInfinite(health) || health < 0F) return 0L;
        long gained = 0L;
        if (opponentLastHealth >= 0F && health < opponentLastHealth) {
            double delta = (double) opponentLastHealth - (double) health;
            // Any drop counts at least 1 and is otherwise rounded: a fall of 0.3 counts 1, and a
            // fall of 2.6 counts 3.
            gained = delta <= 0D ? 0L : Math.max(1L, Math.round(delta));
            effectiveDamageDealt = safeAdd(effectiveDamageDealt, gained);
        }
        opponentLastHealth = health;
        return gained;
    }

    /** Adds raw damage without touching effective damage. */
    void recordRawDamageOnly(long raw) {
        // Negative amounts count as 0, and effective damage is left to other methods such as
        // sampleOpponentHealth.
        rawDamageDealt = safeAdd(rawDamageDealt, nonNegative(raw));
    }

    void recordDamageDealt(long raw, long effective) {
        raw = nonNegative(raw);
        effective = nonNegative(effective);
        // Effective damage is capped at raw: raw 50 with effective 80 records 50 of each.
        if (effective > raw) effective = raw;
        rawDamageDealt = safeAdd(rawDamageDealt, raw);
        effectiveDamageDealt = safeAdd(effectiveDamageDealt, effective);
    }

    void recordFallbackDamageTaken(long amount) {
        damageTaken = safeAdd(damageTaken, nonNegative(amount));
    }

    void recordComboHit(long damage, long nowTick) {
        // Each combo hit is also reported to the technique telemetry with the same tick.
        techniqueTelemetry.recordAnyHit(nowTick);
        currentCombo = safeAdd(currentCombo, 1L);
        currentComboDamage = safeAdd(currentComboDamage, nonNegative(damage));
        lastComboHitTick = nowTick;
        // Peaks are updated on each hit, so they are current even while a chain is still open.
        if (currentCombo > highestCombo) highestCombo = currentCombo;
        if (currentComboDamage > highestComboDamage) highestComboDamage = currentComboDamage;
    }

    void recordTechniqueImpact(String techniqueId, String category, long rawDamage, long nowTick,
                               double styleCredit, boolean proc) {
        techniqueTelemetry.recordTechniqueImpact(techniqueId, category, rawDamage, nowTick,
                styleCredit, proc);
    }

    void attributeTechniqueEffectiveDamage(long amount, long nowTick) {
        techniqueTelemetry.attributeEffectiveDamage(amount, nowTick);
    }

    void markTechniqueFinisher(long nowTick) {
        techniqueTelemetry.markFinisherIfRecent(nowTick);
    }

    /**
     * Ends the current hit chain once the idle interval exceeds the timeout.
     * A new chain starts from zero on the next hit.
     */
    boolean expireCombo(long nowTick, long timeoutTicks) {
        if (currentCombo <= 0L || lastComboHitTick < 0L) return false;
        // Timeouts below 1 count as 1, and the gap must exceed the timeout: with the last hit at
        // tick 100 and a timeout of 20, the chain expires at tick 121, not 120.
        if (nowTick - lastComboHitTick <= Math.max(1L, timeoutTicks)) return false;
        if (currentCombo > highestCombo) highestCombo = currentCombo;
        if (currentComboDamage > highestComboDamage) highestComboDamage = currentComboDamage;
        currentCombo = 0L;
        currentComboDamage = 0L;
        return true;
    }

    /** Records the first observation that the opponent instance is gone. */
    long noteOpponentMissing(long nowTick) {
        // Later calls keep the first tick and return it until clearOpponentMissing resets it, so
        // nowTick minus the result is how long the opponent has been missing.
        if (opponentMissingSinceTick < 0L) opponentMissingSinceTick = nowTick;
        return opponentMissingSinceTick;
    }

    void clearOpponentMissing() {
        opponentMissingSinceTick = -1L;
    }

    void endCombo() {
        if (currentCombo > highestCombo) highestCombo = currentCombo;
        if (currentComboDamage > highestComboDamage) highestComboDamage = currentComboDamage;
        currentCombo = 0L;
        currentComboDamage = 0L;
    }

    void attachScoreResult(SurvivalFightSnapshot snapshot, SurvivalScoreBreakdown breakdown) {
        if (completed) return; // result is locked once the encounter is completed
        this.fightSnapshot = snapshot;
        this.scoreBreakdown = breakdown;
    }

    void complete(long nowTick, long score) {
        // Closes the open chain first so its values reach the highest totals before locking;
        // negative scores become 0.
        if (completed) return;
        endCombo();
        this.fightEndTick = nowTick;
        this.score = Math.max(0L, score);
        this.completed = true;
    }

    public long getFightDurationTicks(long nowTick) {
        if (fightStartTick < 0L) return 0L;
        // An open fight is measured up to nowTick, and a negative span clamps to 0.
        long end = fightEndTick >= 0L ? fightEndTick : nowTick;
        return Math.max(0L, end - fightStartTick);
    }

    public double getPlayerBodyPercent() {
        if (playerLastBody < 0 || playerMaxBody <= 0) return -1D;
        // Example: a body of 30 out of a maximum of 120 gives 25.0; results outside 0 to 100 are
        // clamped.
        return clampPercent((playerLastBody * 100D) / (double) playerMaxBody);
    }

    // Non-finite or non-positive power falls back to 1.
    private static double sanitizePower(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value) || value <= 0D) return 1D;
        return value;
    }

    private static double clampPercent(double value) {
        if (value < 0D) return 0D;
        if (value > 100D) return 100D;
        return value;
    }

    private static String normalizeSignature(String value) {
        if (value == null) return "";
        String s = value.trim();
        // Signatures and names are trimmed and cut at 160 characters; null becomes empty.
        if (s.length() > 160) s = s.substring(0, 160);
        return s;
    }

    private static long nonNegative(long value) {
        return value < 0L ? 0L : value;
    }

    private static long safeAdd(long a, long b) {
        // A non-positive b is ignored, and sums past Long.MAX_VALUE stop there instead of wrapping
        // to a negative value.
        if (b <= 0L) return a;
        if (Long.MAX_VALUE - a < b) return Long.MAX_VALUE;
        return a + b;
    }
}
