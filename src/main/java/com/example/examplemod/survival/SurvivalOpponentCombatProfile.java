/*
 * Holds an immutable set of tuning numbers for an opponent's ranged ki attacks and an optional
 * haki skill mode: on/off flags, cooldown windows in ticks, distance windows, per-attack melee
 * ratios and integer weights for five skills. The private constructor normalises every input, so
 * each min/max pair read through the getters is bounded and ordered. Static factories return fixed
 * presets, and one shared DISABLED instance turns both features off. The class stores and returns
 * values and has no other behaviour.
 */
package com.example.examplemod.survival;

import com.example.examplemod.haki.WeaponHakiHelper;

public final class SurvivalOpponentCombatProfile {

    /**
     * Shared "everything off" preset; the cooldowns are 1 rather than 0 because the constructor
     * would raise 0 to 1 anyway.
     */
    private static final SurvivalOpponentCombatProfile DISABLED = new SurvivalOpponentCombatProfile(
        false,
        1,
        1,
        0.0D,
        0.0D,
        0.0D,
        0.0D,
        0.0D,
        false,
        WeaponHakiHelper.MODE_OFF,
        1,
        1,
        0.0D,
        0.0D,
        0,
        0,
        0,
        0,
        0,
        0.0D,
        0.0D,
        0.0D,
        0.0D,
        0.0D
    );

    private final boolean nativeDbcKiEnabled;
    /**
     * Cooldown window in ticks; after construction 1 <= min <= max.
     */
    private final int minCooldownTicks;
    private final int maxCooldownTicks;
    /**
     * Distance window, each end inside 0..160 with min <= max.
     */
    private final double minRange;
    private final double maxRange;
    /**
     * Per-attack ratios, each clamped to 0..10.
     */
    private final double normalBlastMeleeRatio;
    private final double strongBlastMeleeRatio;
    private final double barrageMeleeRatio;
    private final boolean npcHexHakiEnabled;
    private final int npcHakiMode;
    private final int hakiMinCooldownTicks;
    private final int hakiMaxCooldownTicks;
    private final double hakiMinRange;
    private final double hakiMaxRange;
    /**
     * Selection weights, never negative; all five may be zero, as in every preset with haki off.
     */
    private final int slashWeight;
    private final int multiSlashWeight;
    private final int poundPhoenixWeight;
    private final int tigerHuntWeight;
    private final int dragonRisingWeight;
    private final double slashMeleeRatio;
    private final double multiSlashMeleeRatio;
    private final double poundPhoenixMeleeRatio;
    private final double tigerHuntMeleeRatio;
    private final double dragonRisingMeleeRatio;

    /**
     * Each max field is assigned after its min field and is computed from the already-normalised
     * min, so this order must stay. For example, min cooldown 0 and max -5 give min 1 and max 1.
     */
    private SurvivalOpponentCombatProfile(boolean nativeDbcKiEnabled,
                                         int minCooldownTicks,
                                         int maxCooldownTicks,
                                         double minRange,
                                         double maxRange,
                                         double normalBlastMeleeRatio,
                                         double strongBlastMeleeRatio,
                                         double barrageMeleeRatio,
                                         boolean npcHexHakiEnabled,
                                         int npcHakiMode,
                                         int hakiMinCooldownTicks,
                                         int hakiMaxCooldownTicks,
                                         double hakiMinRange,
                                         double hakiMaxRange,
                                         int slashWeight,
                                         int multiSlashWeight,
                                         int poundPhoenixWeight,
                                         int tigerHuntWeight,
                                         int dragonRisingWeight,
                                         double slashMeleeRatio,
                                         double multiSlashMeleeRatio,
                                         double poundPhoenixMeleeRatio,
                                         double tigerHuntMeleeRatio,
                                         double dragonRisingMeleeRatio) {
        this.nativeDbcKiEnabled = nativeDbcKiEnabled;
        this.minCooldownTicks = Math.max(1, minCooldownTicks);
        this.maxCooldownTicks = Math.max(this.minCooldownTicks, maxCooldownTicks);
        this.minRange = clamp(minRange, 0.0D, 160.0D);
        // The max is clamped first and then raised to the min. For example, min 200 and max 50
        // give min 160 and max max(160, 50) = 160.
        this.maxRange = Math.max(this.minRange, clamp(maxRange, 0.0D, 160.0D));
        this.normalBlastMeleeRatio = clamp(normalBlastMeleeRatio, 0.0D, 10.0D);
        this.strongBlastMeleeRatio = clamp(strongBlastMeleeRatio, 0.0D, 10.0D);
        this.barrageMeleeRatio = clamp(barrageMeleeRatio, 0.0D, 10.0D);
        this.npcHexHakiEnabled = npcHexHakiEnabled;
        // An out-of-range mode is pinned to whichever of the two constants it passed.
        this.npcHakiMode = clampInt(npcHakiMode, WeaponHakiHelper.MODE_OFF, WeaponHakiHelper.MODE_CONQUEROR);
        this.hakiMinCooldownTicks = Math.max(1, hakiMinCooldownTicks);
        this.hakiMaxCooldownTicks = Math.max(this.hakiMinCooldownTicks, hakiMaxCooldownTicks);
        this.hakiMinRange = clamp(hakiMinRange, 0.0D, 160.0D);
        this.hakiMaxRange = Math.max(this.hakiMinRange, clamp(hakiMaxRange, 0.0D, 160.0D));
        // Negative weights become 0 rather than being rejected.
        this.slashWeight = Math.max(0, slashWeight);
        this.multiSlashWeight = Math.max(0, multiSlashWeight);
        this.poundPhoenixWeight = Math.max(0, poundPhoenixWeight);
        this.tigerHuntWeight = Math.max(0, tigerHuntWeight);
        this.dragonRisingWeight = Math.max(0, dragonRisingWeight);
        this.slashMeleeRatio = clamp(slashMeleeRatio, 0.0D, 10.0D);
        this.multiSlashMeleeRatio = clamp(multiSlashMeleeRatio, 0.0D, 10.0D);
        this.poundPhoenixMeleeRatio = clamp(poundPhoenixMeleeRatio, 0.0D, 10.0D);
        this.tigerHuntMeleeRatio = clamp(tigerHuntMeleeRatio, 0.0D, 10.0D);
        this.dragonRisingMeleeRatio = clamp(dragonRisingMeleeRatio, 0.0D, 10.0D);
    }

    /**
     * Returns the same instance on every call; sharing is possible because no field can change.
     */
    public static SurvivalOpponentCombatProfile disabled() {
        return DISABLED;
    }

    /**
     * Builds a new instance each call with ki on and haki off; the haki fields match the disabled
     * preset.
     */
    public static SurvivalOpponentCombatProfile dragonBallKi() {
        return new SurvivalOpponentCombatProfile(
            true,
            55,
            95,
            3.0D,
            56.0D,
            0.34D,
            0.70D,
            0.105D,
            false,
            WeaponHakiHelper.MODE_OFF,
            1,
            1,
            0.0D,
            0.0D,
            0,
            0,
            0,
            0,
            0,
            0.0D,
            0.0D,
            0.0D,
            0.0D,
            0.0D
        );
    }

    /**
     * Ki-only like dragonBallKi, but with a slower cooldown (68 to 112 instead of 55 to 95), a
     * shorter max range (44 instead of 56) and lower blast and barrage ratios.
     */
    public static SurvivalOpponentCombatProfile classicDragonBallKi() {
        return new SurvivalOpponentCombatProfile(
            true,
            68,
            112,
            3.0D,
            44.0D,
            0.27D,
            0.54D,
            0.080D,
            false,
            WeaponHakiHelper.MODE_OFF,
            1,
            1,
            0.0D,
            0.0D,
            0,
            0,
            0,
            0,
            0,
            0.0D,
            0.0D,
            0.0D,
            0.0D,
            0.0D
        );
    }

    /**
     * Uses the same ki values as dragonBallKi, adds haki in armament mode with a 105 to 155 tick
     * cooldown and a 2 to 30 range, and gives slash the largest weight (34 of 100).
     */
    public static SurvivalOpponentCombatProfile gokuHexHakiTest() {
        return new SurvivalOpponentCombatProfile(
            true,
            55,
            95,
            3.0D,
            56.0D,
            0.34D,
            0.70D,
            0.105D,
            true,
            WeaponHakiHelper.MODE_ARMAMENT,
            105,
            155,
            2.0D,
            30.0D,
            34,
            22,
            16,
            16,
            12,
            0.50D,
            0.88D,
            0.72D,
            0.94D,
            0.92D
        );
    }

    /**
     * Haki preset in conqueror mode with faster ki and haki cooldowns than gokuHexHakiTest;
     * multi-slash has the top weight (25 of 100), and three skill ratios exceed 1.0.
     */
    public static SurvivalOpponentCombatProfile ssj4HexHakiTest() {
        return new SurvivalOpponentCombatProfile(
            true,
            48,
            82,
            3.0D,
            60.0D,
            0.38D,
            0.78D,
            0.120D,
            true,
            WeaponHakiHelper.MODE_CONQUEROR,
            82,
            128,
            2.0D,
            32.0D,
            20,
            25,
            22,
            18,
            15,
            0.58D,
            1.02D,
            0.86D,
            1.08D,
            1.12D
        );
    }

    /**
     * Haki preset in the ryuo mode with the fastest ki cooldown (45 to 78); multi-slash (32) and
     * pound-phoenix (28) carry 60 of the 100 total weight.
     */
    public static SurvivalOpponentCombatProfile vegetaHexHakiTest() {
        return new SurvivalOpponentCombatProfile(
            true,
            45,
            78,
            3.0D,
            60.0D,
            0.36D,
            0.82D,
            0.120D,
            true,
            WeaponHakiHelper.MODE_RYUO,
            90,
            138,
            2.0D,
            32.0D,
            16,
            32,
            28,
            10,
            14,
            0.54D,
            0.96D,
            0.82D,
            1.00D,
            1.05D
        );
    }

    public boolean isNativeDbcKiEnabled() {
        return nativeDbcKiEnabled;
    }

    /**
     * Getters return the normalised values, never the raw constructor arguments.
     */
    public int getMinCooldownTicks() {
        return minCooldownTicks;
    }

    public int getMaxCooldownTicks() {
        return maxCooldownTicks;
    }

    public double getMinRange() {
        return minRange;
    }

    public double getMaxRange() {
        return maxRange;
    }

    public double getNormalBlastMeleeRatio() {
        return normalBlastMeleeRatio;
    }

    public double getStrongBlastMeleeRatio() {
        return strongBlastMeleeRatio;
    }

    public double getBarrageMeleeRatio() {
        return barrageMeleeRatio;
    }

    public boolean isNpcHexHakiEnabled() {
        return npcHexHakiEnabled;
    }

    public int getNpcHakiMode() {
        return npcHakiMode;
    }

    public int getHakiMinCooldownTicks() {
        return hakiMinCooldownTicks;
    }

    public int getHakiMaxCooldownTicks() {
        return hakiMaxCooldownTicks;
    }

    public double getHakiMinRange() {
        return hakiMinRange;
    }

    public double getHakiMaxRange() {
        return hakiMaxRange;
    }

    public int getSlashWeight() {
        return slashWeight;
    }

    public int getMultiSlashWeight() {
        return multiSlashWeight;
    }

    public int getPoundPhoenixWeight() {
        return poundPhoenixWeight;
    }

    public int getTigerHuntWeight() {
        return tigerHuntWeight;
    }

    public int getDragonRisingWeight() {
        return dragonRisingWeight;
    }

    public double getSlashMeleeRatio() {
        return slashMeleeRatio;
    }

    public double getMultiSlashMeleeRatio() {
        return multiSlashMeleeRatio;
    }

    public double getPoundPhoenixMeleeRatio() {
        return poundPhoenixMeleeRatio;
    }

    public double getTigerHuntMeleeRatio() {
        return tigerHuntMeleeRatio;
    }

    public double getDragonRisingMeleeRatio() {
        return dragonRisingMeleeRatio;
    }

    /**
     * NaN and both infinities map to min, not to the nearer bound, so +Infinity for a range gives
     * 0.0 rather than 160.0.
     */
    private static double clamp(double value, double min, double max) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return min;
        }
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Plain integer clamp with no special cases.
     */
    private static int clampInt(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }
}
