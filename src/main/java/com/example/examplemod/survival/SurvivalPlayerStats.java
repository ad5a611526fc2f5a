/*
 * Accumulates one player's figures for a survival run: damage dealt and taken, hits and combos,
 * special actions, defeats, score and body percent. The constructor, setName,
 * incrementRoundsCleared and markRewardsQueued are package-private, so only package code can do
 * run bookkeeping, while the public record and add methods take in combat events. Counters grow
 * through safeAdd and drop negative inputs through nonNegative. Only currentCombo (which
 * setCurrentCombo and endCombo can lower) and accumulatedScore (which adjustScore can lower) ever
 * go down. Body percents always pass through clampPercent into the range 0 to 100.
 */
package com.example.examplemod.survival;

/**
 * Per-player survival stats: damage, hit/combo, defeat, score and body-percent counters.
 * All counters saturate at {@link Long#MAX_VALUE} instead of overflowing.
 */
public final class SurvivalPlayerStats {

    /**
     * Required and never reassigned, unlike name, which setName may replace.
     */
    private final String uuid;
    private String name;

    private long roundsCleared;
    private long rawDamageDealt;
    private long effectiveDamageDealt;
    private long overkillDamage;
    private long damageTaken;

    private long totalHits;
    private long totalComboHits;
    /**
     * Can fall back to zero or to a lower synced value, while highestCombo only ever rises to
     * match it.
     */
    private long currentCombo;
    private long highestCombo;
    private long highestComboDamage;

    private long specialAttackUses;
    private long transformations;
    private long procCount;

    private long bossesDefeated;
    private long strongEnemiesDefeated;
    private long perfectRounds;
    private long doubleOrNothingClears;
    private long accumulatedScore;

    /**
     * All three start at 100, so a player who was never sampled reads as untouched.
     */
    private double startingBodyPercent = 100.0;
    private double endingBodyPercent = 100.0;
    private double lowestBodyPercent = 100.0;
    private boolean rewardsQueued;

    SurvivalPlayerStats(String uuid, String name) {
        // A null or empty uuid is rejected outright, but a null name is stored as "".
        if (uuid == null || uuid.length() == 0) throw new IllegalArgumentException("uuid cannot be empty");
        this.uuid = uuid;
        this.name = name == null ? "" : name;
    }

    public String getUuid() { return uuid; }
    public String getName() { return name; }

    /**
     * A null is ignored, so a missing name never wipes one already known.
     */
    void setName(String name) { if (name != null) this.name = name; }

    /** True only the first time: a player's rewards of a run are queued once. */
    boolean markRewardsQueued() {
        // Nothing in this class clears the flag, so every call after the first returns false for
        // the object's life.
        if (rewardsQueued) return false;
        rewardsQueued = true;
        return true;
    }

    public long getRoundsCleared() { return roundsCleared; }
    public long getRawDamageDealt() { return rawDamageDealt; }
    public long getEffectiveDamageDealt() { return effectiveDamageDealt; }
    public long getOverkillDamage() { return overkillDamage; }
    public long getDamageTaken() { return damageTaken; }

    public long getTotalHits() { return totalHits; }
    public long getTotalComboHits() { return totalComboHits; }
    public long getCurrentCombo() { return currentCombo; }
    public long getHighestCombo() { return highestCombo; }
    public long getHighestComboDamage() { return highestComboDamage; }

    public long getSpecialAttackUses() { return specialAttackUses; }
    public long getTransformations() { return transformations; }
    public long getProcCount() { return procCount; }

    public long getBossesDefeated() { return bossesDefeated; }
    public long getStrongEnemiesDefeated() { return strongEnemiesDefeated; }
    public long getPerfectRounds() { return perfectRounds; }
    public long getDoubleOrNothingClears() { return doubleOrNothingClears; }
    public long getAccumulatedScore() { return accumulatedScore; }

    public double getStartingBodyPercent() { return startingBodyPercent; }
    public double getEndingBodyPercent() { return endingBodyPercent; }
    public double getLowestBodyPercent() { return lowestBodyPercent; }

    /**
     * Sync the currently tracked combo from another counter
     * without incrementing totals by an arbitrary number.
     */
    public void syncCurrentCombo(long hits) {
        // Goes through setCurrentCombo, so a lower count replaces the combo but never lowers
        // highestCombo or touches totalHits.
        setCurrentCombo(hits);
    }

    void incrementRoundsCleared() {
        roundsCleared = safeAdd(roundsCleared, 1L);
    }

    public void addRawDamageDealt(long raw) {
        rawDamageDealt = safeAdd(rawDamageDealt, nonNegative(raw));
    }

    public void addEffectiveDamageDealt(long effective) {
        effectiveDamageDealt = safeAdd(effectiveDamageDealt, nonNegative(effective));
    }

    public void addDamageDealt(long raw, long effective) {
        raw = nonNegative(raw);
        effective = nonNegative(effective);
        // Effective damage is capped at raw, so the overkill added below is never negative. For
        // example, raw 120 with effective 80 adds 40 overkill, and raw 120 with effective 150
        // counts 120 effective and 0 overkill.
        if (effective > raw) effective = raw;
        rawDamageDealt = safeAdd(rawDamageDealt, raw);
        effectiveDamageDealt = safeAdd(effectiveDamageDealt, effective);
        overkillDamage = safeAdd(overkillDamage, raw - effective);
    }

    public void addDamageTaken(long amount) {
        damageTaken = safeAdd(damageTaken, nonNegative(amount));
    }

    /** Non-combo hit or generic landed attack. */
    public void recordHit() {
        totalHits = safeAdd(totalHits, 1L);
    }

    public void recordComboHit(long comboDamage) {
        totalHits = safeAdd(totalHits, 1L);
        totalComboHits = safeAdd(totalComboHits, 1L);
        currentCombo = safeAdd(currentCombo, 1L);
        if (currentCombo > highestCombo) highestCombo = currentCombo;
        // Keeps the largest single value passed, not a sum. Negative damage never wins because the
        // field starts at 0.
        if (comboDamage > highestComboDamage) highestComboDamage = comboDamage;
    }

    public void setCurrentCombo(long hits) {
        currentCombo = nonNegative(hits);
        if (currentCombo > highestCombo) highestCombo = currentCombo;
    }

    public void endCombo(long comboDamage) {
        // Checked again here so that a combo reached through setCurrentCombo is still recorded
        // before currentCombo resets.
        if (currentCombo > highestCombo) highestCombo = currentCombo;
        if (comboDamage > highestComboDamage) highestComboDamage = comboDamage;
        currentCombo = 0L;
    }

    public void recordSpecialAttackUse() {
        specialAttackUses = safeAdd(specialAttackUses, 1L);
    }

    public void recordTransformation() {
        transformations = safeAdd(transformations, 1L);
    }

    public void recordProc() {
        procCount = safeAdd(procCount, 1L);
    }

    public void recordBossDefeat() {
        bossesDefeated = safeAdd(bossesDefeated, 1L);
    }

    public void recordStrongEnemyDefeat() {
        strongEnemiesDefeated = safeAdd(strongEnemiesDefeated, 1L);
    }

    public void recordPerfectRound() {
        perfectRounds = safeAdd(perfectRounds, 1L);
    }

    public void recordDoubleOrNothingClear() {
        doubleOrNothingClears = safeAdd(doubleOrNothingClears, 1L);
    }

    public void addScore(long amount) {
        accumulatedScore = safeAdd(accumulatedScore, nonNegative(amount));
    }

    public void adjustScore(long delta) {
        if (delta >= 0L) {
            accumulatedScore = safeAdd(accumulatedScore, delta);
        } else if (delta == Long.MIN_VALUE) {
            accumulatedScore = 0L;
        } else {
            long remove = -delta;
            // The score floors at zero. With a score of 50, delta -20 leaves 30, and delta -70
            // leaves 0.
            accumulatedScore = remove >= accumulatedScore ? 0L : accumulatedScore - remove;
        }
    }

    public void setStartingBodyPercent(double percent) {
        startingBodyPercent = clampPercent(percent);
        // Resetting ending and lowest here stops lows from an earlier sample carrying into the new
        // run.
        endingBodyPercent = startingBodyPercent;
        lowestBodyPercent = startingBodyPercent;
    }

    public void sampleBodyPercent(double percent) {
        double clamped = clampPercent(percent);
        endingBodyPercent = clamped;
        // Ending takes every sample, but lowest only moves down. Samples 80, 40, 90 leave ending
        // 90 and lowest 40.
        if (clamped < lowestBodyPercent) lowestBodyPercent = clamped;
    }

    private static long nonNegative(long value) {
        return value < 0L ? 0L : value;
    }

    private static long safeAdd(long current, long amount) {
        // Zero and negative amounts change nothing. When the sum would pass the limit it
        // saturates, so current Long.MAX_VALUE - 5 plus 10 gives Long.MAX_VALUE.
        if (amount <= 0L) return current;
        if (Long.MAX_VALUE - current < amount) return Long.MAX_VALUE;
        return current + amount;
    }

    private static double clampPercent(double value) {
        // NaN and both infinities collapse to 0, so positive infinity reads as 0, not 100.
        if (Double.isNaN(value) || Double.isInfinite(value)) return 0.0;
        if (value < 0.0) return 0.0;
        if (value > 100.0) return 100.0;
        return value;
    }
}
