/*
 * Keeps Haki Slash cooldowns keyed by slash type as end times on the client millisecond clock, set
 * by syncCooldown. Each frame it draws one label and bar per type on the HUD. Entries whose time
 * has run out are removed during drawing.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.network.PacketHakiSlashCooldownSync;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

/**
 * Haki Slash cooldowns sent by the server (packet 26), one bar per slash type, counted down on the client.
 */
@SideOnly(Side.CLIENT)
public class HakiSlashCooldownOverlay {
    /**
     * Per slash type: {end time in ms, full duration in ms}, with ticks becoming ms at 50 each.
     * TreeMap order draws lower type ids first.
     */
    private static final Map<Integer, long[]> COOLDOWNS = new TreeMap<Integer, long[]>();

    /** Called by PacketHakiSlashCooldownSync through reflection. */
    public static void syncCooldown(int remainingTicks, int maxTicks, int slashType) {
        synchronized (COOLDOWNS) {
            // Zero or negative remaining ticks clears that type.
            if (remainingTicks <= 0) COOLDOWNS.remove(slashType);
            else COOLDOWNS.put(slashType, new long[] { Minecraft.func_71386_F() + remainingTicks * 50L, Math.max(1, maxTicks) * 50L });
        }
    }

    @SubscribeEvent
    public void onOverlay(RenderGameOverlayEvent.Post event) {
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.ALL) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71466_p == null || mc.field_71462_r != null) return;
        FontRenderer fr = mc.field_71466_p;
        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        // Placed 96 scaled pixels right of centre and 50 above the bottom.
        int x = sr.func_78326_a() / 2 + 96;
        int y = sr.func_78328_b() - 50;
        long now = Minecraft.func_71386_F();
        synchronized (COOLDOWNS) {
            // Iterates a copy so expired types can be removed from COOLDOWNS without breaking the
            // walk.
            for (Map.Entry<Integer, long[]> e : new TreeMap<Integer, long[]>(COOLDOWNS).entrySet()) {
                long left = e.getValue()[0] - now;
                if (left <= 0L) { COOLDOWNS.remove(e.getKey()); continue; }
                // Example: 200 max ticks is 10000 ms. With 4000 ms left, fill is 0.6 and the bar
                // spans 48 of 80 pixels. Flooring maxTicks at 1 avoids dividing by zero.
                float fill = 1.0F - Math.min(1.0F, left / (float) e.getValue()[1]);
                // Only TYPE_CONQUEROR_HAKI gets its own name and bar colour; every other type
                // reads as Haki Slash.
                String name = e.getKey().intValue() == PacketHakiSlashCooldownSync.TYPE_CONQUEROR_HAKI ? "\u00a75Conqueror's Haki" : "\u00a7bHaki Slash";
                fr.func_78261_a(name + " \u00a7f" + String.format(Locale.ROOT, "%.1fs", left / 1000.0F), x, y, -1);
                Gui.func_73734_a(x, y + 10, x + 80, y + 13, 0xAA000000);
                Gui.func_73734_a(x, y + 10, x + (int) (80 * fill), y + 13, e.getKey().intValue() == PacketHakiSlashCooldownSync.TYPE_CONQUEROR_HAKI ? 0xFFA040FF : 0xFF55DDFF);
                // Each further type moves 16 pixels up.
                y -= 16;
            }
        }
    }
}
