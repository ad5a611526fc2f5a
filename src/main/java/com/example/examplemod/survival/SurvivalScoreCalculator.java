/*
 * Turns a fight snapshot into a score breakdown. A scaled base score is first raised or lowered by
 * a challenge multiplier read from a piecewise-linear curve. Each fight metric then becomes a
 * capped bonus, is multiplied by the shared scale factor, and is added with saturating arithmetic.
 * A level percentage is taken from that subtotal, and the tuning percentage is taken from the
 * subtotal plus the level bonus, so the two compound. Every intermediate value is returned in the
 * breakdown next to raw snapshot fields, and the class holds no state.
 */
package com.example.examplemod.survival;

/**
 * Final score gate.
 *
 * Combines fight mechanics (damage, survivability, combo, speed, depth, transformations,
 * boss finish, special damage, procs, form and racial mastery) with technique variety and
 * weighted special-technique credit, then applies small level and tuning bonuses.
 */
public final class SurvivalScoreCalculator {
    /**
     * Multiplier that scaleScoreComponent applies to the base score and to every capped bonus.
     * Caps are checked before scaling, so a bonus can end above its MAX constant: a 15000 depth
     * cap becomes 23241.
     */
    private static final double SCORE_PARAMETER_SCALE = 1.5494D;

    /**
     * Caps on raw, unscaled bonus points. Each cap is reached by a specific input: damage at twice
     * the opponent's health, body at 100 percent, combo at 25, quick finish at 0 seconds, depth at
     * round 21 and transformations at 4.
     */
    private static final long MAX_DAMAGE_BONUS = 2500L;
    private static final long MAX_BODY_BONUS = 2000L;
    private static final long MAX_COMBO_BONUS = 3000L;
    private static final long MAX_QUICK_BONUS = 2200L;
    private static final long MAX_DEPTH_BONUS = 15000L;
    private static final long MAX_TRANSFORM_BONUS = 3000L;

    /**
     * These caps are reached at 8 unique techniques (8 x 225) and 5 unique categories (5 x 180).
     */
    private static final long MAX_TECHNIQUE_VARIETY_BONUS = 1800L;
    private static final long MAX_CATEGORY_VARIETY_BONUS = 900L;

    /**
     * Style credit units are multiplied by the per-unit value below, so this cap is reached at
     * about 27.8 units (3200 / 115).
     */
    private static final long MAX_ELIGIBLE_USE_BONUS = 3200L;
    private static final double WEIGHTED_TECHNIQUE_POINTS_PER_UNIT = 115.0D;

    /**
     * The form cap equals its input clamp of 4 times 1000. The special-hit cap is reached at 100
     * hits x 12, special damage at a 1.5 ratio x 1000, and procs at 20 units x 15.
     */
    private static final long MAX_PLAYER_FORM_BONUS = 4000L;
    private static final long MAX_RACE_MASTERY_BONUS = 1800L;
    private static final long MAX_SPECIAL_HIT_BONUS = 1200L;
    private static final long MAX_SPECIAL_DAMAGE_BONUS = 1500L;
    private static final long MAX_PROC_BONUS = 300L;
    private static final long SPECIAL_FINISHER_BONUS = 400L;

    // Level only adds a small percentage: up to 10% by the soft cap, plus up to 3% beyond it.
    private static final double LEVEL_SOFT_CAP = 15000.0D;
    /**
     * Level 3750 gives sqrt(0.25) x 0.10 = 5 percent, and level 15000 gives the full 10 percent.
     * The tail adds its whole 3 percent at level 45000.
     */
    private static final double LEVEL_CORE_MAX_BONUS = 0.100D;
    private static final double LEVEL_TAIL_MAX_BONUS = 0.030D;

    // Small flat percentage added on top of the final total.
    private static final double SURVIVAL_TUNING_BONUS = 0.040D;

    private SurvivalScoreCalculator() {
    }

    /**
     * Only the level and tuning steps read the running total, so they must stay after all
     * component bonuses.
     */
    public static SurvivalScoreBreakdown calculate(SurvivalFightSnapshot snapshot) {
        // A null snapshot gives an all-zero breakdown with a few neutral values: challenge ratio
        // and multiplier 1, level 1 with multiplier 1.0, and -1 for the player race.
        if (snapshot == null) {
            return new SurvivalScoreBreakdown(0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0D, 0, 0, 0L, "", 1, 1.0D, 0L, 0L, 0L, 0L, 0L, 0L,
                    0, 0, 0L, 0L, 0D, 0D, "", 0D, -1, "", 0, 0);
        }

        // A negative base score counts as zero before scaling; a base of 1000 becomes 1549.
        long base = scaleScoreComponent(Math.max(0L, snapshot.baseScore));

        // With all three round scales at 1, the weights sum to exactly 1.0, so the strength ratio
        // passes through unchanged. Health and regen scales are floored at 1 and dampened by a
        // square root, while the damage scale is used linearly.
        double depthPressure = (snapshot.roundDamageScale * 0.52D)
                + (Math.sqrt(Math.max(1.0D, snapshot.roundHealthScale)) * 0.33D)
                + (Math.sqrt(Math.max(1.0D, snapshot.roundRegenScale)) * 0.15D);
        // Clamped to the curve's domain of 0.25 to 3.0; NaN or infinite products fall to 0.25.
        double challengeRatio = clamp(snapshot.strengthRatio * depthPressure, 0.25D, 3.0D);
        double challengeMultiplier = scoreMultiplierForChallenge(challengeRatio);
        // Negative when the multiplier is below 1: a base of 1000 at ratio 0.6 gets multiplier
        // 0.52 and an adjustment of -480. It comes from the already scaled base, so it is not
        // scaled again.
        long challengeAdjustment = Math.round((double) base * (challengeMultiplier - 1.0D));

        // Opponent health is floored at 1 so the division never divides by zero. A damage ratio of
        // 0.8 gives 1000 points, which scale to 1549.
        double hp = Math.max(1.0D, snapshot.opponentMaxHealth);
        double damageRatio = clamp((double) snapshot.effectiveDamageDealt / hp, 0.0D, 2.0D);
        long damageBonus = scaleScoreComponent(Math.min(MAX_DAMAGE_BONUS, Math.round(damageRatio * 1250.0D)));

        long bodyBonus = scaleScoreComponent(Math.min(MAX_BODY_BONUS,
                Math.max(0L, Math.round(clamp(snapshot.bodyRemainingPercent, 0D, 100D) * 20.0D))));

        // safeMultiply turns a zero or negative combo into 0.
        long comboBonus = scaleScoreComponent(Math.min(MAX_COMBO_BONUS, safeMultiply(snapshot.highestCombo, 120L)));

        // Ticks convert to whole seconds at 20 per second, truncating. Each second costs 35
        // points, so 60 s leaves 100 and 63 s or more leaves 0.
        long seconds = snapshot.fightTicks / 20L;
        long quickFinishBonus = scaleScoreComponent(Math.max(0L, Math.min(MAX_QUICK_BONUS, 2200L - seconds * 35L)));

        // Round 1 earns nothing; each later round adds 750 up to the cap.
        long depthBonus = scaleScoreComponent(Math.min(MAX_DEPTH_BONUS, safeMultiply(Math.max(0L, snapshot.roundNumber - 1L), 750L)));
        long transformationBonus = scaleScoreComponent(Math.min(MAX_TRANSFORM_BONUS,
                safeMultiply((long) snapshot.opponentTransformations, 750L)));
        long bossBonus = scaleScoreComponent(snapshot.boss ? 2500L : 0L);
        // Any damage taken at or below zero counts as a flawless fight.
        long perfectBonus = scaleScoreComponent(snapshot.damageTaken <= 0 ? 1500L : 0L);

        long techniqueVarietyBonus = scaleScoreComponent(Math.min(MAX_TECHNIQUE_VARIETY_BONUS,
                safeMultiply((long) snapshot.uniqueTechniques, 225L)));
        long categoryVarietyBonus = scaleScoreComponent(Math.min(MAX_CATEGORY_VARIETY_BONUS,
                safeMultiply((long) snapshot.uniqueCategories, 180L)));

        // Weighted special-technique credit accumulated during the fight.
        long eligibleUseBonus = scaleScoreComponent(Math.min(MAX_ELIGIBLE_USE_BONUS,
                Math.max(0L, Math.round(snapshot.styleCreditUnits * WEIGHTED_TECHNIQUE_POINTS_PER_UNIT))));

        long specialHitBonus = scaleScoreComponent(Math.min(MAX_SPECIAL_HIT_BONUS, safeMultiply(snapshot.specialHits, 12L)));
        double specialDamageRatio = clamp((double) snapshot.specialEffectiveDamage / hp, 0.0D, 1.5D);
        long specialDamageBonus = scaleScoreComponent(Math.min(MAX_SPECIAL_DAMAGE_BONUS,
                Math.max(0L, Math.round(specialDamageRatio * 1000.0D))));

        long procWeighted = Math.max(0L, Math.round(snapshot.procScoreUnits * 15.0D));
        long procBonus = scaleScoreComponent(Math.min(MAX_PROC_BONUS, procWeighted));
        // Any non-empty finisher name earns the flat bonus, including one made only of spaces.
        long finisherBonus = scaleScoreComponent((snapshot.finisherTechnique != null && snapshot.finisherTechnique.length() > 0)
                ? SPECIAL_FINISHER_BONUS : 0L);

        // The average weighs far more than the peak: average 2 and peak 4 give 1.7 + 0.6 = 2.3
        // units, worth 2300 points before scaling.
        double effectiveFormUnits = clamp((snapshot.averageFormScoreUnits * 0.85D) + (snapshot.peakFormScoreUnits * 0.15D), 0D, 4D);
        long playerFormBonus = scaleScoreComponent(Math.min(MAX_PLAYER_FORM_BONUS,
                Math.max(0L, Math.round(effectiveFormUnits * 1000.0D))));
        long raceMasteryBonus = scaleScoreComponent(Math.min(MAX_RACE_MASTERY_BONUS,
                Math.max(0L, Math.round(clamp(snapshot.raceMastery, 0D, 1D) * 1800.0D))));

        long total = base;
        // The challenge adjustment is the only signed term. signedAddClamped floors the total at
        // 0, while add ignores non-positive values and saturates at Long.MAX_VALUE.
        total = signedAddClamped(total, challengeAdjustment);
        total = add(total, damageBonus);
        total = add(total, bodyBonus);
        total = add(total, comboBonus);
        total = add(total, quickFinishBonus);
        total = add(total, depthBonus);
        total = add(total, transformationBonus);
        total = add(total, bossBonus);
        total = add(total, perfectBonus);
        total = add(total, techniqueVarietyBonus);
        total = add(total, categoryVarietyBonus);
        total = add(total, eligibleUseBonus);
        total = add(total, specialHitBonus);
        total = add(total, specialDamageBonus);
        total = add(total, procBonus);
        total = add(total, finisherBonus);
        total = add(total, playerFormBonus);
        total = add(total, raceMasteryBonus);

        // Level and tuning bonuses are percentages of the running total, so they must come after
        // every component bonus.
        double levelMultiplier = levelMultiplier(snapshot.playerLevel);
        long levelBonus = Math.max(0L, Math.round((double) total * (levelMultiplier - 1.0D)));
        total = add(total, levelBonus);

        // Taken after the level bonus, so it compounds: a subtotal of 10000 at level 15000 gets
        // 1000 level points, then 440 tuning points, for 11440.
        long tuningBonus = Math.max(0L, Math.round((double) total * SURVIVAL_TUNING_BONUS));
        total = add(total, tuningBonus);

        // Raw snapshot counters are passed next to the computed bonuses; the argument order must
        // match the breakdown constructor exactly.
        return new SurvivalScoreBreakdown(base, challengeRatio, challengeMultiplier, challengeAdjustment,
                damageBonus, bodyBonus, comboBonus, quickFinishBonus, depthBonus, transformationBonus,
                bossBonus, perfectBonus, techniqueVarietyBonus, categoryVarietyBonus, eligibleUseBonus,
                specialHitBonus, specialDamageBonus, procBonus, finisherBonus, snapshot.totalHits,
                snapshot.specialHits, snapshot.specialEffectiveDamage, snapshot.eligibleTechniqueUses,
                snapshot.styleCreditUnits, snapshot.uniqueTechniques, snapshot.uniqueCategories,
                snapshot.procHits, snapshot.finisherTechnique, snapshot.playerLevel, levelMultiplier, levelBonus,
                tuningBonus, total,
                snapshot.effectiveDamageDealt, snapshot.fightTicks, snapshot.highestCombo,
                snapshot.opponentTransformations, snapshot.playerTransformations, playerFormBonus, raceMasteryBonus,
                snapshot.averageFormScoreUnits, snapshot.peakFormScoreUnits, snapshot.peakFormSummary,
                snapshot.raceMastery, snapshot.playerRace, snapshot.playerRaceName,
                snapshot.racialSkillLevel, snapshot.racialSkillMax);
    }

    /**
     * Returns >= 1.0 only. The bonus grows with the square root of level up to the soft cap,
     * then flattens out logarithmically.
     */
    public static double levelMultiplier(int playerLevel) {
        // Levels below 1 count as level 1, so the result is never below about 1.0008.
        double level = Math.max(1D, (double) playerLevel);
        double clampedCore = Math.sqrt(Math.min(level, LEVEL_SOFT_CAP) / LEVEL_SOFT_CAP);
        double bonus = LEVEL_CORE_MAX_BONUS * clampedCore;

        if (level > LEVEL_SOFT_CAP) {
            double over = (level - LEVEL_SOFT_CAP) / LEVEL_SOFT_CAP;
            // Dividing by ln 3 makes tail progress reach 1 when over is 2, which is level 45000;
            // higher levels are clamped to the full 3 percent.
            double tailProgress = Math.log1p(over) / Math.log(3.0D);
            bonus += LEVEL_TAIL_MAX_BONUS * clamp(tailProgress, 0.0D, 1.0D);
        }
        return 1.0D + bonus;
    }

    /**
     * Piecewise-linear curve: easier fights ease down, matched/stronger fights step up smoothly,
     * and very overwhelming fights get a modest cap.
     */
    private static double scoreMultiplierForChallenge(double ratio) {
        // r holds challenge ratios and m holds the multiplier at each ratio. Both arrays must stay
        // the same length, with r ascending.
        final double[] r = new double[]{0.25D, 0.50D, 0.75D, 1.0D, 1.25D, 1.5D, 2.0D, 2.5D, 3.0D};
        final double[] m = new double[]{0.25D, 0.40D, 0.70D, 1.0D, 1.2D, 1.4D, 1.7D, 2.0D, 2.2D};
        ratio = clamp(ratio, r[0], r[r.length - 1]);
        // Finds the first segment whose upper point is at or above the ratio and interpolates
        // linearly. Ratio 1.1 lies between 1.0 and 1.25 with t = 0.4, giving 1.0 + 0.2 x 0.4 =
        // 1.08.
        for (int i = 1; i < r.length; i++) {
            if (ratio <= r[i]) {
                double span = r[i] - r[i - 1];
                double t = span <= 0.0D ? 0.0D : (ratio - r[i - 1]) / span;
                return m[i - 1] + (m[i] - m[i - 1]) * t;
            }
        }
        return m[m.length - 1];
    }

    private static long signedAddClamped(long base, long delta) {
        if (delta >= 0L) {
            return add(base, delta);
        }
        // Negating Long.MIN_VALUE would overflow, so it is handled as removing everything.
        if (delta == Long.MIN_VALUE) {
            return 0L;
        }
        long remove = -delta;
        // Removing at least the whole base floors the result at 0 instead of going negative.
        return remove >= base ? 0L : base - remove;
    }

    private static long add(long a, long b) {
        // Non-positive increments are ignored, so this never lowers a.
        if (b <= 0L) {
            return a;
        }
        if (Long.MAX_VALUE - a < b) {
            return Long.MAX_VALUE;
        }
        return a + b;
    }

    /**
     * Non-positive factors give 0, and products past Long.MAX_VALUE saturate to it, so a later
     * Math.min cap still applies.
     */
    private static long safeMultiply(long a, long b) {
        if (a <= 0L || b <= 0L) {
            return 0L;
        }
        if (a > Long.MAX_VALUE / b) {
            return Long.MAX_VALUE;
        }
        return a * b;
    }

    /**
     * Non-positive inputs give 0, and huge ones saturate at Long.MAX_VALUE before Math.round is
     * reached.
     */
    private static long scaleScoreComponent(long value) {
        if (value <= 0L) {
            return 0L;
        }
        double scaled = (double) value * SCORE_PARAMETER_SCALE;
        if (Double.isNaN(scaled) || scaled <= 0.0D) {
            return 0L;
        }
        if (Double.isInfinite(scaled) || scaled >= (double) Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }
        return Math.round(scaled);
    }

    private static double clamp(double value, double min, double max) {
        // NaN and both infinities map to min, so positive infinity also lands at the low end.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return min;
        }
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }
}
