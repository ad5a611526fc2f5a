/*
 * Keeps Dragon Fist cooldowns and one armed-strike window as end times on the client millisecond
 * clock, set by the two sync methods. Each frame they are drawn on the HUD. Each method gets a
 * label and a filling bar, stacked upwards above the armed line. An expired cooldown is removed
 * while drawing.
 */
package com.example.examplemod.client.hud;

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
 * Dragon Fist cooldowns (packet 18), one bar per method, and an armed strike's window (packet 19), counted
 * down on the client.
 */
@SideOnly(Side.CLIENT)
public class DragonFistCooldownOverlay {
    /**
     * Per method: {end time in ms, full duration in ms}, converted from ticks at 50 ms each.
     * TreeMap order sorts the bars by method name.
     */
    private static final Map<String, long[]> COOLDOWNS = new TreeMap<String, long[]>();
    private static String rushMethod;
    private static long rushEnd;

    public static void syncCooldown(String method, int remainingTicks, int maxTicks) {
        synchronized (COOLDOWNS) {
            // A zero or negative remaining time clears that method's bar.
            if (remainingTicks <= 0) COOLDOWNS.remove(method);
            else COOLDOWNS.put(method, new long[] { Minecraft.func_71386_F() + remainingTicks * 50L, Math.max(1, maxTicks) * 50L });
        }
    }

    public static void syncRushWindow(String method, int windowTicks) {
        rushMethod = method;
        // A window of 0 or less sets rushEnd to 0, which is already past, so the armed line is
        // hidden.
        rushEnd = windowTicks <= 0 ? 0L : Minecraft.func_71386_F() + windowTicks * 50L;
    }

    @SubscribeEvent
    public void onOverlay(RenderGameOverlayEvent.Post event) {
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.ALL) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71466_p == null || mc.field_71462_r != null) return;
        FontRenderer fr = mc.field_71466_p;
        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        // Drawn 176 scaled pixels left of the screen centre and 50 above the bottom.
        int x = sr.func_78326_a() / 2 - 176;
        int y = sr.func_78328_b() - 50;
        long now = Minecraft.func_71386_F();
        if (rushEnd > now) {
            fr.func_78261_a("\u00a76Dragon Fist " + rushMethod + " armed \u00a7f" + String.format(Locale.ROOT, "%.1fs", (rushEnd - now) / 1000.0F), x, y, -1);
            y -= 12;
        }
        synchronized (COOLDOWNS) {
            // Iterates a copy so expired entries can be removed from COOLDOWNS during the walk.
            for (Map.Entry<String, long[]> e : new TreeMap<String, long[]>(COOLDOWNS).entrySet()) {
                long left = e.getValue()[0] - now;
                if (left <= 0L) { COOLDOWNS.remove(e.getKey()); continue; }
                // Example: 100 max ticks is 5000 ms. With 1250 ms left, fill = 1 - 0.25 = 0.75,
                // giving a 60-pixel bar out of 80.
                float fill = 1.0F - Math.min(1.0F, left / (float) e.getValue()[1]);
                fr.func_78261_a("\u00a7eDragon Fist " + e.getKey() + " \u00a7f" + String.format(Locale.ROOT, "%.1fs", left / 1000.0F), x, y, -1);
                Gui.func_73734_a(x, y + 10, x + 80, y + 13, 0xAA000000);
                Gui.func_73734_a(x, y + 10, x + (int) (80 * fill), y + 13, 0xFFFFAA00);
                // Each further entry sits 16 pixels higher.
                y -= 16;
            }
        }
    }
}
