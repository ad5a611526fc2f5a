/*
 * Immutable flight settings for survival opponents, with every value range-checked once in the
 * private constructor so the getters never need to check. Callers obtain instances only through
 * the two factories, which differ only in whether flight is on.
 */
package com.example.examplemod.survival;

/**
 * Validated fly settings used by survival opponents.
 */
public final class SurvivalOpponentMobilityProfile {
    /**
     * Shared grounded instance: flight off, speed 1.0, no gravity, height limit 14. It is safe to
     * share because every field is final.
     */
    private static final SurvivalOpponentMobilityProfile GROUNDED =
            new SurvivalOpponentMobilityProfile(false, 1.0, 0.0, true, 14);

    private final boolean flightEnabled;
    private final double flySpeed;
    private final double flyGravity;
    private final boolean limitFlyHeight;
    private final int flyHeightLimit;

    private SurvivalOpponentMobilityProfile(boolean flightEnabled, double flySpeed, double flyGravity,
                                            boolean limitFlyHeight, int flyHeightLimit) {
        this.flightEnabled = flightEnabled;
        // Speed is kept in 0..5 and gravity in 0..1; for example, a speed of 7.5 is stored as 5.0.
        this.flySpeed = clamp(flySpeed, 0.0, 5.0);
        this.flyGravity = clamp(flyGravity, 0.0, 1.0);
        this.limitFlyHeight = limitFlyHeight;
        // A negative height limit is stored as 0.
        this.flyHeightLimit = Math.max(0, flyHeightLimit);
    }

    /**
     * Returns the same shared object on every call, so identity comparison against it holds.
     */
    public static SurvivalOpponentMobilityProfile grounded() {
        return GROUNDED;
    }

    /**
     * Creates a new instance on each call, with the same numbers as the grounded profile but with
     * flight turned on.
     */
    public static SurvivalOpponentMobilityProfile dragonBallFlight() {
        return new SurvivalOpponentMobilityProfile(true, 1.0, 0.0, true, 14);
    }

    public boolean isFlightEnabled() { return flightEnabled; }
    public double getFlySpeed() { return flySpeed; }
    public double getFlyGravity() { return flyGravity; }
    public boolean isFlyHeightLimited() { return limitFlyHeight; }
    public int getFlyHeightLimit() { return flyHeightLimit; }

    private static double clamp(double value, double min, double max) {
        // Non-finite input falls to the minimum, so even +Infinity yields min rather than max.
        if (Double.isNaN(value) || Double.isInfinite(value)) return min;
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }
}
