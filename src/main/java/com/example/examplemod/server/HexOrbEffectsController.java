package com.example.examplemod.server;

import net.minecraft.entity.player.EntityPlayer;

/** Orb effects on the player's DBC body, through HexDBCStatsHelper's body getters and setters. */
public final class HexOrbEffectsController {

    private HexOrbEffectsController() {}

    public static float debugGetResolvedBodyMax(EntityPlayer player) {
        return HexDBCStatsHelper.getBodyMax(player);
    }

    public static float debugGetResolvedBodyCur(EntityPlayer player) {
        return HexDBCStatsHelper.getBodyCurrent(player);
    }

    /** Heals the DBC body by amount, never above its maximum. */
    public static boolean healDbcBodyClamped(EntityPlayer player, float amount) {
        int cur = HexDBCStatsHelper.getBodyCurrent(player);
        int max = HexDBCStatsHelper.getBodyMax(player);
        // A negative current or a non-positive maximum means there is no body to heal.
        if (cur < 0 || max <= 0 || amount <= 0.0F) return false;
        // The amount is rounded, then capped: current 90, maximum 100 and amount 25 set 100.
        return HexDBCStatsHelper.setBodyCurrentExisting(player, Math.min(max, cur + Math.round(amount)));
    }
}
