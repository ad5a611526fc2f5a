package com.example.examplemod.haki;

import net.minecraft.entity.player.EntityPlayer;

/** What the mastery of a Haki track gives. */
public final class HakiMasteryBenefits {
    /** Ki cost reduction per mastery level of the track (10 levels: -30%). */
    private static final double KI_COST_PER_LEVEL = 0.03D;

    private HakiMasteryBenefits() {
    }

    /** The track a coating mode trains: 1 "armament", 2 "ryuo", 3 "conqueror"; "" for off. */
    public static String trackForMode(int mode) {
        String[] tracks = HakiMasteryData.getTrackIds();
        // A mode outside 1..3 gives "", which has no EXP and so mastery level 0.
        return mode >= 1 && mode <= tracks.length ? tracks[mode - 1] : "";
    }

    public static double getKiCostMultiplier(EntityPlayer player, String track) {
        // Level 0 gives 1.0 and level 10 gives 0.70.
        return 1.0D - KI_COST_PER_LEVEL * HakiMasteryData.getMasteryLevel(player, track);
    }
}
