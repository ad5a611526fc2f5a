/*
 * Draws up to four centered lines of survival status once per frame after the whole HUD, reading
 * only from SurvivalCombatHudClientState. It draws nothing when the state is inactive, has had no
 * update for over three seconds, or the survival screen is open. The top line holds run time,
 * round and a display state name. The opponent, combo and resource lines follow at fixed Y
 * offsets, and the opponent and combo lines are left out when empty or zero.
 */
package com.example.examplemod.client.survival;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

/** Minimal center overlay for the Hex Survival HUD; hidden while the survival screen is open. */
@SideOnly(Side.CLIENT)
public final class SurvivalCombatHudOverlay {

    @SubscribeEvent
    public void onOverlay(RenderGameOverlayEvent.Post event) {
        // Only the ALL element passes, so the overlay draws once per frame instead of once per HUD
        // element.
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.ALL) return;
        if (!SurvivalCombatHudClientState.active) return;
        if (System.currentTimeMillis() - SurvivalCombatHudClientState.lastUpdateMs > 3000L) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71466_p == null) return;
        if (mc.field_71462_r instanceof GuiHexSurvival) return;
        FontRenderer fr = mc.field_71466_p;
        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        int sw = sr.func_78326_a();
        String state = prettyState(SurvivalCombatHudClientState.stateName);
        // The round is shown as at least 1, so a round of 0 reads "ROUND 1".
        String top = "\u00a7bHEX SURVIVAL \u00a78\u2022 \u00a7f"
                + formatTicks(SurvivalCombatHudClientState.runTicks)
                + " \u00a78\u2022 \u00a7bROUND \u00a7f" + Math.max(1, SurvivalCombatHudClientState.round)
                + (state.length() == 0 ? "" : " \u00a78\u2022 \u00a7d" + state);
        drawCentered(fr, top, sw / 2, 7, -1);

        String opponent = SurvivalCombatHudClientState.opponentName;
        if (opponent != null && opponent.length() > 0) {
            String fight = "";
            // The fight timer appears only while the raw state name is FIGHTING, compared
            // case-insensitively.
            if ("FIGHTING".equalsIgnoreCase(SurvivalCombatHudClientState.stateName)) {
                fight = " \u00a78\u2022 \u00a77FIGHT \u00a7f" + formatTicks(SurvivalCombatHudClientState.fightTicks);
            }
            drawCentered(fr, "\u00a77VS \u00a7f" + opponent + fight, sw / 2, 18, -1);
        }
        if (SurvivalCombatHudClientState.combo > 0L) {
            String combo = "\u00a76COMBO \u00a7f\u00d7" + SurvivalCombatHudClientState.combo;
            drawCentered(fr, combo, sw / 2, 30, -1);
        }
        drawCentered(fr, resourceLine(), sw / 2, 42, -1);
    }

    private static String resourceLine() {
        StringBuilder b = new StringBuilder();
        appendPct(b, "\u00a7cBODY", SurvivalCombatHudClientState.bodyPercent);
        appendPct(b, "\u00a7bKI", SurvivalCombatHudClientState.kiPercent);
        appendPct(b, "\u00a7eSTM", SurvivalCombatHudClientState.staminaPercent);
        return b.toString();
    }

    private static void appendPct(StringBuilder b, String label, float pct) {
        // The separator goes before every label except the first.
        if (b.length() > 0) b.append(" \u00a78| ");
        b.append(label).append(" \u00a7f");
        // Negative, NaN or infinite values print "--". Otherwise Locale.ROOT keeps a dot as the
        // decimal separator, so 50.04 prints "50.0%".
        if (pct < 0.0F || Float.isNaN(pct) || Float.isInfinite(pct)) {
            b.append("--");
        } else {
            b.append(String.format(Locale.ROOT, "%.1f%%", pct));
        }
    }

    private static String prettyState(String state) {
        if (state == null || state.length() == 0) return "";
        if ("PRE_FIGHT".equalsIgnoreCase(state)) return "READY";
        if ("ROUND_COMPLETE".equalsIgnoreCase(state)) return "CLEAR";
        // States other than the two mapped ones only have underscores turned into spaces.
        return state.replace('_', ' ');
    }

    private static String formatTicks(long ticks) {
        // At 20 ticks per second, two ticks make a tenth of a second. For example, 1234 ticks
        // gives 617 tenths, which is 1 minute, 1 second and 7 tenths, shown as "01:01.7". Hours
        // appear only from 72000 ticks ("1:00:00.0"), and negative ticks clamp to zero.
        long totalTenths = Math.max(0L, ticks) / 2L;
        long hours = totalTenths / 36000L;
        long minutes = (totalTenths / 600L) % 60L;
        long seconds = (totalTenths / 10L) % 60L;
        long tenths = totalTenths % 10L;
        if (hours > 0L) {
            return String.format(Locale.ROOT, "%d:%02d:%02d.%d", hours, minutes, seconds, tenths);
        }
        return String.format(Locale.ROOT, "%02d:%02d.%d", minutes, seconds, tenths);
    }

    private static void drawCentered(FontRenderer fr, String text, int centerX, int y, int color) {
        if (text == null || text.length() == 0) return;
        int w = fr.func_78256_a(text);
        fr.func_78261_a(text, centerX - (w / 2), y, color);
    }
}
