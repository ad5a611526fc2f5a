/*
 * Keeps server-side player data in order across login, logout, respawn, dimension change and every
 * tick. At the start of each server tick it makes sure persistent NBT routing is installed and
 * reconciles wished tech progress. Login and respawn run the full data cleanup, refresh natural
 * haki unlocks, reset combat runtime with a client sync, and then send haki progress. Logout
 * resets combat runtime without sync before the cleanup. A dimension change only resets combat
 * runtime and resyncs. cleanupPlayer returns a total change count summed from master organization,
 * transient-key removal, portrait trimming and socket gem trimming.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.compat.jrmc.HexJrmcTechBridge;
import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHakiProgressSync;
import com.example.examplemod.util.HexUnifiedNBT;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public final class HexPlayerDataCleanupHandler {

    /**
     * Any entity-data key beginning with one of these is removed at cleanup. Matching is
     * case-sensitive startsWith, so "HexHeal_Next" goes but "HexHealer" stays.
     */
    private static final String[] TRANSIENT_PREFIXES = new String[] {
            "HexVoidHud",
            "HexPerfectCoreHud",
            "HexOverwriteHud",
            "HexFireHud",
            "HexEnergizedHud",
            "HexDarkFireHud",
            "HexOrbDBG",
            "HexFRB_",
            "HexVoidGW_",
            "HexDF_Ember",
            "HexHeal_",
            "HexSwirl_",
            "HexRush_",
            "HexFirePunch_",
            "HexFireDot_",
            "HexVoidEnt_",
            "HexVoidAbyss_",
            "HexVoidNS_",
            "HexPCBurst_",
            "HexPCDrive_",
            "HexPCBarrier_",
            "HexPCFin_",
            "Hex_DF_RF_",
            "__HexSock"
    };

    /**
     * Keys removed only on a full, exact match; these are checked before the prefixes.
     */
    private static final String[] TRANSIENT_EXACT = new String[] {
            "HexPassiveSyncNext",
            "HexPassiveFrLastMsg",
            "HexPassivePcLastMsg",
            "HexPassiveFrLastState",
            "HexPassivePcLastState",
            "HexSockTagFixLast",
            "HexOrb_LastEvtTick",
            "HexOrb_LastEvtTgt",
            "HexOrb_LastEvtDim",
            "HexOrb_NSDodgeTick",
            "HexVoidHudSyncNext",
            "HexPCHudSyncNext",
            "HexOverwriteHudSyncNext",
            "HexFireHudSyncNext",
            "HexEnergizedHudSyncNext",
            "HexDF_AshenHudSyncNextT",
            "HexDF_DbgNextT",
            "HexDF_BurnNextFireT",
            "HexDF_ShadowNextDashT",
            "HexDF_CinderWeakUntilT",
            "HexDF_CinderWeakNextT",
            "HexDF_CinderVfxNextT",
            "HexDF_CinderFireCancelUntilT",
            "HexDF_AshenPend",
            "dfCinderDbgLast"
    };

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event == null || event.player == null) return;
        // Runs once per tick at START. Client worlds are skipped, but a player whose world is null
        // still gets through.
        if (event.phase != TickEvent.Phase.START) return;
        if (event.player.field_70170_p != null && event.player.field_70170_p.field_72995_K) return;
        // Routing is installed only if not yet present, unlike cleanupPlayer, which installs
        // unconditionally.
        if (!HexUnifiedNBT.isPersistentRoutingInstalled(event.player)) {
            HexUnifiedNBT.installPersistentRouting(event.player);
        }
        if (event.player instanceof EntityPlayerMP) {
            HexJrmcTechBridge.reconcileWishedTechProgress(event.player);
        }
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        EntityPlayer player = event == null ? null : event.player;
        // Cleanup and the haki refresh run before the sync, so the packet is built from the
        // updated data.
        cleanupPlayer(player);
        HakiMasteryData.refreshNaturalTrackUnlocks(player, true);
        cleanupCombatRuntime(player, true);
        syncHakiProgress(player);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        EntityPlayer player = event == null ? null : event.player;
        // Passes false for syncClient, and resets runtime before the data cleanup, the reverse of
        // login.
        cleanupCombatRuntime(player, false);
        cleanupPlayer(player);
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        EntityPlayer player = event == null ? null : event.player;
        cleanupPlayer(player);
        HakiMasteryData.refreshNaturalTrackUnlocks(player, true);
        cleanupCombatRuntime(player, true);
        syncHakiProgress(player);
    }

    @SubscribeEvent
    public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        EntityPlayer player = event == null ? null : event.player;
        // Skips cleanupPlayer and the haki unlock refresh; only runtime reset and resync happen
        // here.
        cleanupCombatRuntime(player, true);
        syncHakiProgress(player);
    }

    /**
     * Sends only to server players and only once the channel exists; send failures are ignored.
     */
    public static void syncHakiProgress(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP)) return;
        try {
            if (HexFracNet.CHANNEL != null) {
                HexFracNet.CHANNEL.sendTo(new PacketHakiProgressSync(HakiMasteryData.exportForClient(player)),
                        (EntityPlayerMP) player);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Resets per-player state in three controllers; non-server players are skipped.
     */
    private static void cleanupCombatRuntime(EntityPlayer player, boolean syncClient) {
        if (!(player instanceof EntityPlayerMP)) return;
        EntityPlayerMP mp = (EntityPlayerMP) player;
        WeaponHakiSlashController.clearTransientRuntime(mp);
        ModernSwimmingController.clear(mp);
        AsuraModeController.resetTransientState(mp, syncClient);
    }

    /**
     * The result is a sum of what each step reports, not a count of distinct keys.
     */
    public static int cleanupPlayer(EntityPlayer player) {
        if (player == null) return 0;
        int changed = 0;
        HexUnifiedNBT.installPersistentRouting(player);
        changed += HexPlayerDataOrganizer.organizeMasters(player).total();
        changed += cleanupTransientEntityData(player);
        changed += HexMasterData.trimPortraitSnapshots(player);
        changed += trimSocketGemStacks(player);
        return changed;
    }

    /**
     * Returns the number of keys removed. Non-String keys are ignored, and if reading the key set
     * throws, the keys gathered so far are still checked.
     */
    public static int cleanupTransientEntityData(EntityPlayer player) {
        if (player == null) return 0;
        NBTTagCompound d = HexUnifiedNBT.entityData(player);
        if (d == null) return 0;

        // Copy keys first so removal does not disturb the iteration
        ArrayList keys = new ArrayList();
        try {
            Set raw = d.func_150296_c();
            if (raw != null) {
                Iterator it = raw.iterator();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (key instanceof String) {
                        keys.add(key);
                    }
                }
            }
        } catch (Throwable ignored) {}

        int removed = 0;
        for (int i = 0; i < keys.size(); i++) {
            String key = String.valueOf(keys.get(i));
            if (!shouldRemoveTransientKey(key)) continue;
            try {
                // A removal that throws is skipped and not counted; the loop carries on.
                d.func_82580_o(key);
                removed++;
            } catch (Throwable ignored) {}
        }
        return removed;
    }

    /**
     * Covers the main and armor arrays only, summing what HexSocketAPI reports per stack.
     */
    public static int trimSocketGemStacks(EntityPlayer player) {
        if (player == null || player.field_71071_by == null) return 0;
        int changed = 0;
        InventoryPlayer inv = player.field_71071_by;
        changed += trimStackArray(inv.field_70462_a);
        changed += trimStackArray(inv.field_70460_b);
        return changed;
    }

    private static int trimStackArray(ItemStack[] stacks) {
        if (stacks == null) return 0;
        int changed = 0;
        for (int i = 0; i < stacks.length; i++) {
            changed += HexSocketAPI.trimStoredGemStacks(stacks[i]);
        }
        return changed;
    }

    /**
     * Null or empty keys are never removed.
     */
    private static boolean shouldRemoveTransientKey(String key) {
        if (key == null || key.length() <= 0) return false;
        for (int i = 0; i < TRANSIENT_EXACT.length; i++) {
            if (key.equals(TRANSIENT_EXACT[i])) return true;
        }
        for (int i = 0; i < TRANSIENT_PREFIXES.length; i++) {
            if (key.startsWith(TRANSIENT_PREFIXES[i])) return true;
        }
        return false;
    }
}
