package com.example.examplemod.server;

import net.minecraft.entity.EntityLivingBase;

/** How strong a Haki target is: boss or not (as the Hunter attributes decide), poise and power. */
public final class HakiTargetStrength {
    /** Poise is 20 plus a quarter of the target's power, up to MAX_POISE, and 1.5 times that for a boss. */
    private static final double BASE_POISE = 20.0D;
    private static final double POISE_PER_POWER = 0.25D;
    private static final double MAX_POISE = 400.0D;
    private static final double BOSS_POISE_MULT = 1.5D;

    private HakiTargetStrength() {
    }

    public static boolean isBoss(EntityLivingBase target) {
        return HexHunterAttributes.isBoss(target);
    }

    public static double poiseMaximum(EntityLivingBase target) {
        // No target means no poise.
        if (target == null) return 0.0D;
        // The cap applies before the boss multiplier. Power 200 gives 20 + 50 = 70, or 105 for a
        // boss. Power 1520 or more reaches 400, so a boss tops out at 600.
        double poise = Math.min(MAX_POISE, BASE_POISE + POISE_PER_POWER * powerScore(target));
        return isBoss(target) ? poise * BOSS_POISE_MULT : poise;
    }

    /** The target's resolved maximum health (health, CustomNPCs stats or DBC body). */
    public static double powerScore(EntityLivingBase target) {
        return target == null ? 0.0D : HexHunterAttributes.getResolvedBossHealth(target);
    }
}
