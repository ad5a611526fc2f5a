package com.example.examplemod.client.haki;

import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;

/**
 * Client cache of each player's Weapon Haki coating as the server syncs it (PacketWeaponHakiModeSync),
 * read by HakiPlayerCoatingRenderer. A coating shows only while the player holds a coated weapon.
 */
@SideOnly(Side.CLIENT)
public final class HakiCoatingVisuals {
    private static final HakiCoatingVisuals INSTANCE = new HakiCoatingVisuals();
    /**
     * Entity id maps to {clamped level, hardening 1 or 0}. Guarded by its own monitor, since
     * packets and render threads both touch it.
     */
    private static final Map<Integer, int[]> CACHE = new HashMap<Integer, int[]>();
    private static boolean registered;

    private HakiCoatingVisuals() {
    }

    public static void register() {
        // A repeated call registers nothing more, so the tick handler never runs twice.
        if (registered) return;
        registered = true;
        FMLCommonHandler.instance().bus().register(INSTANCE);
    }

    /**
     * Called by PacketWeaponHakiModeSync on the client. A sync for a weapon switched Off keeps the player's entry
     * (its level, and the hardening last synced with a coating), as other weapons held later keep their own mode.
     */
    public static void applySync(int entityId, int mode, int level, boolean hardening) {
        synchronized (CACHE) {
            int[] old = CACHE.get(entityId);
            // For an Off sync the incoming hardening flag is ignored. Example: synced on with
            // hardening, then Off with false, the entry still holds 1.
            if (mode <= 0) hardening = old != null && old[1] != 0;
            CACHE.put(entityId, new int[] { WeaponHakiHelper.clampLevel(level), hardening ? 1 : 0 });
        }
    }

    public static int getCachedMode(EntityPlayer player) {
        // The mode comes from the weapon held now. The cache only decides whether the player has
        // an entry.
        return state(player) == null ? 0 : WeaponHakiHelper.getMode(player.func_70694_bm());
    }

    public static int getCachedLevel(EntityPlayer player) {
        int[] state = state(player);
        return state == null ? 0 : state[0];
    }

    public static boolean isCachedHardening(EntityPlayer player) {
        int[] state = state(player);
        return state != null && state[1] != 0;
    }

    private static int[] state(EntityPlayer player) {
        // Without a coated weapon in hand, all three getters report nothing, even when an entry
        // exists.
        if (player == null || WeaponHakiHelper.getMode(player.func_70694_bm()) <= 0) return null;
        synchronized (CACHE) {
            return CACHE.get(player.func_145782_y());
        }
    }

    /** Forgets every player when the client leaves the world. */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        // While a world is loaded the cache is kept. It is cleared on every tick without one, so
        // entries of players who left stay until then.
        if (mc != null && mc.field_71441_e != null) return;
        synchronized (CACHE) {
            CACHE.clear();
        }
    }
}
