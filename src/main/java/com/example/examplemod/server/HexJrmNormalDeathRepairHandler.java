/*
 * Starts a short retry window that repairs a zeroed DBC body stat after a player respawns or
 * changes dimension while their JRM alive state is 1 and they are not in an active survival fight.
 * The window is a deadline in the player's entity data, set from the player's tick count plus
 * sixty. Each event tries the repair at once. After that the end-of-tick handler retries every
 * tick until the repair succeeds, the state no longer needs it, a fight starts or the deadline
 * passes. Each of these outcomes removes the deadline tag.
 */
package com.example.examplemod.server;

import com.example.examplemod.survival.HexSurvivalManager;
import com.example.examplemod.survival.SurvivalRun;
import com.example.examplemod.survival.SurvivalState;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

public final class HexJrmNormalDeathRepairHandler {

    /**
     * Holds the deadline as a long tick count; while it exists, onPlayerTick keeps retrying.
     */
    private static final String TAG_REPAIR_UNTIL = "HexJrmNormalDeathBodyRepairUntil";
    private static final int REPAIR_WINDOW_TICKS = 60;

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Only server-side player objects are handled.
        if (event == null || !(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        // The survival KO guard key is dropped on every respawn, even when the player turns out to
        // be in a fight.
        clearStaleSurvivalKoGuard(player);
        // Players in an active survival fight get neither a deadline nor a repair attempt.
        if (isActiveSurvivalFight(player)) return;
        // Arms first so that, if this immediate attempt cannot finish (for example because JRM
        // data is not initialized yet), the tick handler retries.
        armRepair(player);
        tryRepair(player);
    }

    @SubscribeEvent
    public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event == null || !(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        clearStaleSurvivalKoGuard(player);
        if (isActiveSurvivalFight(player)) return;
        // Unlike respawn, a dimension change arms only when the player is alive-state 1 and the
        // body is already at or below zero.
        if (HexDBCStatsHelper.getJrmAliveStateExisting(player) == 1
                && HexDBCStatsHelper.getBodyCurrent(player) <= 0) {
            armRepair(player);
            tryRepair(player);
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        NBTTagCompound data = player.getEntityData();
        // 99 matches any numeric tag type
        if (data == null || !data.func_150297_b(TAG_REPAIR_UNTIL, 99)) return;
        // A fight that starts while a repair is pending cancels it.
        if (isActiveSurvivalFight(player)) {
            data.func_82580_o(TAG_REPAIR_UNTIL);
            return;
        }
        long until = data.func_74763_f(TAG_REPAIR_UNTIL);
        // Retries run through the deadline tick itself. Example: armed at tick 100 gives deadline
        // 160, so tick 160 still retries and tick 161 drops the tag.
        if (player.field_70173_aa > until) {
            data.func_82580_o(TAG_REPAIR_UNTIL);
            return;
        }
        tryRepair(player);
    }

    /**
     * Overwrites any existing deadline, so a second event restarts the window. If writing fails,
     * no deadline exists and no retries follow.
     */
    private static void armRepair(EntityPlayerMP player) {
        if (player == null) return;
        try {
            player.getEntityData().func_74772_a(
                    TAG_REPAIR_UNTIL,
                    player.field_70173_aa + (long) REPAIR_WINDOW_TICKS);
        } catch (Throwable ignored) {}
    }

    /**
     * Keeps the tag when JRM data is uninitialized so later ticks retry. Clears it when there is
     * nothing to repair, or when the repair call reports success.
     */
    private static void tryRepair(EntityPlayerMP player) {
        if (player == null) return;
        NBTTagCompound data = player.getEntityData();
        if (!HexDBCStatsHelper.hasInitializedJrmData(player)) return;
        if (HexDBCStatsHelper.getJrmAliveStateExisting(player) != 1) {
            if (data != null) data.func_82580_o(TAG_REPAIR_UNTIL);
            return;
        }
        if (HexDBCStatsHelper.getBodyCurrent(player) > 0) {
            if (data != null) data.func_82580_o(TAG_REPAIR_UNTIL);
            return;
        }
        if (HexDBCStatsHelper.repairNormalDbcDeathBodyIfZero(player) && data != null) {
            data.func_82580_o(TAG_REPAIR_UNTIL);
        }
    }

    private static void clearStaleSurvivalKoGuard(EntityPlayerMP player) {
        if (player == null) return;
        try {
            player.getEntityData().func_82580_o("HexSurvivalKoGuardUntil");
        } catch (Throwable ignored) {}
    }

    /**
     * True only for a non-terminal run in the FIGHTING state that has this player registered under
     * their UUID string. A null UUID looks up the empty id, and any exception counts as not
     * fighting.
     */
    private static boolean isActiveSurvivalFight(EntityPlayerMP player) {
        if (player == null) return false;
        try {
            SurvivalRun run = HexSurvivalManager.INSTANCE.getRun();
            if (run == null) return false;
            if (run.getState() != SurvivalState.FIGHTING || run.isTerminal()) return false;
            String id = player.func_110124_au() == null ? "" : player.func_110124_au().toString();
            return run.getPlayer(id) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
