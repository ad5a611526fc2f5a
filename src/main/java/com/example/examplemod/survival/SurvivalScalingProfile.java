/*
 * Holds an immutable set of opponent-scaling settings. They can be built only through the
 * disabled, autonomous and custom factories, and the constructor forces every number into a fixed
 * range. Holders can read the getters without range checks of their own.
 */
package com.example.examplemod.survival;

/**
 * Settings for scaling survival opponents relative to the player.
 */
public final class SurvivalScalingProfile {
    private final boolean enabled;
    private final int minLevel;
    private final int maxLevel;
    private final double strongerThanPlayer;
    private final double regenPercent;
    private final double maxPlayerMultiplier;
    private final boolean keepTemplateBaseStats;

    private SurvivalScalingProfile(boolean enabled, int minLevel, int maxLevel,
            double strongerThanPlayer, double regenPercent,
            double maxPlayerMultiplier, boolean keepTemplateBaseStats) {
        this.enabled = enabled;
        // Levels are kept ordered: custom(0, -5, ...) yields minLevel 1 and maxLevel 1.
        this.minLevel = Math.max(1, minLevel);
        this.maxLevel = Math.max(this.minLevel, maxLevel);
        this.strongerThanPlayer = clamp(strongerThanPlayer, 0.1D, 10.0D);
        this.regenPercent = clamp(regenPercent, 0.0D, 100.0D);
        this.maxPlayerMultiplier = clamp(maxPlayerMultiplier, 1.0D, 250.0D);
        this.keepTemplateBaseStats = keepTemplateBaseStats;
    }

    /**
     * Same values as autonomous() but with scaling switched off.
     */
    public static SurvivalScalingProfile disabled() {
        return new SurvivalScalingProfile(false, 1, 20000, 1.0D, 5.0D, 50.0D,
                true);
    }

    public static SurvivalScalingProfile autonomous() {
        return autonomous(1.0D);
    }

    /**
     * Only the strength ratio varies; it is still clamped, so 25.0 becomes 10.0.
     */
    public static SurvivalScalingProfile autonomous(double strengthRatio) {
        return new SurvivalScalingProfile(true, 1, 20000, strengthRatio, 5.0D,
                50.0D, true);
    }

    public static SurvivalScalingProfile custom(int minLevel, int maxLevel,
            double strengthRatio, double regenPercent,
            double maxPlayerMultiplier, boolean keepTemplateBaseStats) {
        return new SurvivalScalingProfile(true, minLevel, maxLevel,
                strengthRatio, regenPercent, maxPlayerMultiplier,
                keepTemplateBaseStats);
    }

    public boolean isEnabled() { return enabled; }

    public int getMinLevel() { return minLevel; }

    public int getMaxLevel() { return maxLevel; }

    public double getStrongerThanPlayer() { return strongerThanPlayer; }

    public double getRegenPercent() { return regenPercent; }

    public double getMaxPlayerMultiplier() { return maxPlayerMultiplier; }

    public boolean isKeepTemplateBaseStats() {
        return keepTemplateBaseStats;
    }

    private static double clamp(double value, double min, double max) {
        // Non-finite input, including positive infinity, falls to the lower bound: NaN strength
        // becomes 0.1.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return min;
        }
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }
}
