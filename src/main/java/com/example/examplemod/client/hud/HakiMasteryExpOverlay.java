/*
 * Stores the latest progress compound from sync and shows it in the top-left corner for five
 * seconds after each sync. The overlay reads the Haki level. For each track id from
 * HakiMasteryData that is marked unlocked, it also shows that track's EXP and the mastery level
 * derived from it. The stored compound and its display deadline are guarded by the class lock.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.haki.HakiMasteryData;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

/**
 * The Haki progress the server syncs (packet 40): the Haki level and the EXP of each unlocked track, shown for
 * a few seconds after each sync.
 */
@SideOnly(Side.CLIENT)
public class HakiMasteryExpOverlay {
    private static final long SHOW_MS = 5000L;
    private static NBTTagCompound progress = new NBTTagCompound();
    private static long shownUntilMs;

    /** Called by PacketHakiProgressSync. */
    public static synchronized void sync(NBTTagCompound data) {
        // A null sync becomes an empty compound, so every read below yields 0 or false.
        progress = data == null ? new NBTTagCompound() : data;
        shownUntilMs = Minecraft.func_71386_F() + SHOW_MS;
    }

    @SubscribeEvent
    public void onOverlay(RenderGameOverlayEvent.Post event) {
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.ALL) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71466_p == null || mc.field_71462_r != null) return;
        NBTTagCompound data;
        synchronized (HakiMasteryExpOverlay.class) {
            if (Minecraft.func_71386_F() > shownUntilMs) return;
            // The reference is taken under the lock and drawn outside it.
            data = progress;
        }
        FontRenderer fr = mc.field_71466_p;
        int x = 4, y = 4;
        fr.func_78261_a("\u00a7b[Haki] \u00a7fLevel " + data.func_74762_e("HakiLevel"), x, y, -1);
        String[] tracks = HakiMasteryData.getTrackIds();
        for (int i = 0; i < tracks.length; i++) {
            // A missing Unlocked key reads as false, so that track is skipped.
            if (!data.func_74767_n(tracks[i] + "Unlocked")) continue;
            long exp = data.func_74763_f(tracks[i] + "Exp");
            // The level is the whole number of EXP_PER_MASTERY_LEVEL steps in exp, capped at
            // MAX_MASTERY_LEVEL. With a step of 100, 250 EXP would give level 2.
            int level = (int) Math.min(HakiMasteryData.MAX_MASTERY_LEVEL, exp / HakiMasteryData.EXP_PER_MASTERY_LEVEL);
            y += 10;
            // The track id is shown with its first letter capitalised, so "abc" becomes "Abc".
            fr.func_78261_a("\u00a77" + Character.toUpperCase(tracks[i].charAt(0)) + tracks[i].substring(1) + " \u00a7eLv " + level + " \u00a7f" + exp + " EXP", x, y, -1);
        }
    }
}
