/*
 * Draws a small status panel over the crafting-table screen after each frame. It shows either a
 * timed result of an upgrade attempt, pushed in from elsewhere through the static showResult and
 * showEquipmentResult methods, or a preview of a pending upgrade read from the crafting result's
 * tag. There are two kinds of upgrade: an equipment enhancement (levels 0–15, fractional chance,
 * stored in a nested compound) and a plus-level upgrade (levels 0–5, whole-number chance, stored
 * as top-level keys). onDraw checks them in a fixed priority: equipment result, plus result,
 * equipment preview, plus preview. Static volatile fields carry the result state between the show
 * methods and the render callback.
 */
package com.example.examplemod.client.inventory;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.gui.inventory.GuiCrafting;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.client.event.GuiScreenEvent;

import org.lwjgl.opengl.GL11;

public final class GemUpgradeCraftingOverlay {

    /**
     * Keys read from the top level of the result item's tag for the plus-level preview.
     */
    private static final String TAG_PLUS_LEVEL = "HexOrbUpgradeLevel";
    private static final String TAG_PLUS_PENDING = "HexOrbUpgradePending";
    private static final String TAG_PLUS_TARGET = "HexOrbUpgradeTarget";
    private static final String TAG_PLUS_CHANCE = "HexOrbUpgradeChance";

    /**
     * The equipment keys below live in the compound at HexColorText, then Enhancement, not at the
     * top level.
     */
    private static final String TAG_HEX_ROOT = "HexColorText";
    private static final String TAG_ENHANCEMENT = "Enhancement";
    private static final String TAG_EQUIP_LEVEL = "Level";
    private static final String TAG_EQUIP_PENDING = "PendingCraft";
    private static final String TAG_EQUIP_TARGET = "PendingTarget";
    private static final String TAG_EQUIP_CHANCE = "PendingChance";
    private static final String TAG_EQUIP_TYPE = "Type";

    /**
     * State of the plus-level result panel, written by showResult and read by onDraw; volatile
     * makes each write visible to the thread that renders.
     */
    private static volatile long resultUntilMs = 0L;
    private static volatile boolean lastSuccess = false;
    private static volatile int lastOldLevel = 0;
    private static volatile int lastNewLevel = 0;
    private static volatile int lastChance = 0;

    /**
     * Same state for the equipment result panel; both deadlines start at 0, so no result panel
     * shows until a show method is called.
     */
    private static volatile long equipmentResultUntilMs = 0L;
    private static volatile boolean lastEquipmentSuccess = false;
    private static volatile int lastEquipmentOldLevel = 0;
    private static volatile int lastEquipmentNewLevel = 0;
    private static volatile double lastEquipmentChance = 0.0;

    /**
     * Reflected fields cached by readGuiField; they stay null when lookup fails, so the lookup is
     * retried on every later call.
     */
    private static Field guiLeftField;
    private static Field guiTopField;

    /**
     * Levels are clamped to 0–5 and chance to 0–100, e.g. showResult(true, 2, 9, 150) stores 2, 5
     * and 100; the deadline is 2800 ahead of the same clock that onDraw reads.
     */
    public static void showResult(boolean success, int oldLevel, int newLevel, int chance) {
        lastSuccess = success;
        lastOldLevel = clamp(oldLevel, 0, 5);
        lastNewLevel = clamp(newLevel, 0, 5);
        lastChance = clamp(chance, 0, 100);
        resultUntilMs = Minecraft.func_71386_F() + 2800L;
    }

    /**
     * Levels are clamped to 0–15; the double clamp turns a NaN or infinite chance into 0; the
     * deadline is 3000 ahead of the clock.
     */
    public static void showEquipmentResult(boolean success, int oldLevel, int newLevel, double chance) {
        lastEquipmentSuccess = success;
        lastEquipmentOldLevel = clamp(oldLevel, 0, 15);
        lastEquipmentNewLevel = clamp(newLevel, 0, 15);
        lastEquipmentChance = clamp(chance, 0.0D, 100.0D);
        equipmentResultUntilMs = Minecraft.func_71386_F() + 3000L;
    }

    @SubscribeEvent
    public void onDraw(GuiScreenEvent.DrawScreenEvent.Post event) {
        // Every other screen is ignored, including other container screens.
        if (event == null || !(event.gui instanceof GuiCrafting)) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71466_p == null) {
            return;
        }

        GuiCrafting gui = (GuiCrafting) event.gui;
        int left = getGuiLeft(gui);
        int top = getGuiTop(gui);

        // Result panels win over previews, and an active equipment result hides an active plus
        // result; each return stops later panels from drawing on top.
        long now = Minecraft.func_71386_F();
        if (equipmentResultUntilMs > now) {
            drawEquipmentResultPanel(mc.field_71466_p, left, top, lastEquipmentSuccess, lastEquipmentOldLevel, lastEquipmentNewLevel, lastEquipmentChance);
            return;
        }
        if (resultUntilMs > now) {
            drawResultPanel(mc.field_71466_p, left, top, lastSuccess, lastOldLevel, lastNewLevel, lastChance);
            return;
        }

        // Slot 0 of the container is treated as the crafting output.
        ItemStack result = getCraftingResult(gui.field_147002_h);
        if (result == null || result.func_77978_p() == null) {
            return;
        }

        NBTTagCompound tag = result.func_77978_p();
        NBTTagCompound equipment = getEquipmentEnhancementTag(tag);
        // The equipment preview needs PendingCraft set, a target above the current level and a
        // positive chance; otherwise control falls through to the plus check, so an item with both
        // sets of keys shows only the equipment panel.
        if (equipment != null && equipment.func_74767_n(TAG_EQUIP_PENDING)) {
            int current = clamp(equipment.func_74762_e(TAG_EQUIP_LEVEL), 0, 15);
            int target = clamp(equipment.func_74762_e(TAG_EQUIP_TARGET), 0, 15);
            double chance = clamp(equipment.func_74769_h(TAG_EQUIP_CHANCE), 0.0D, 100.0D);
            // The type is read only when the entry has type id 8; otherwise the empty string makes
            // equipmentTypeLabel return GEAR.
            String type = equipment.func_150297_b(TAG_EQUIP_TYPE, 8) ? equipment.func_74779_i(TAG_EQUIP_TYPE) : "";
            if (target > current && chance > 0.0D) {
                drawEquipmentAttemptPanel(mc.field_71466_p, left, top, current, target, chance, type);
                return;
            }
        }

        if (!tag.func_74767_n(TAG_PLUS_PENDING)) {
            return;
        }

        int current = clamp(tag.func_74762_e(TAG_PLUS_LEVEL), 0, 5);
        int target = clamp(tag.func_74762_e(TAG_PLUS_TARGET), 0, 5);
        int chance = clamp(tag.func_74762_e(TAG_PLUS_CHANCE), 0, 100);
        // No panel when the upgrade would not raise the level or cannot succeed, e.g. current 3
        // and target 3, or a chance of 0.
        if (target <= current || chance <= 0) {
            return;
        }

        drawAttemptPanel(mc.field_71466_p, left, top, current, target, chance);
    }

    /**
     * Any throwable from the slot lookup becomes null, which makes onDraw draw nothing.
     */
    private static ItemStack getCraftingResult(Container container) {
        if (container == null || container.field_75151_b == null || container.field_75151_b.isEmpty()) {
            return null;
        }
        try {
            Slot slot = container.func_75139_a(0);
            return slot == null ? null : slot.func_75211_c();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A 64×18 box at offset (108, 55) from the GUI origin: two centred text lines and a 54-pixel
     * bar on row y+15; a chance of 40 fills round(54 × 0.4) = 22 pixels.
     */
    private static void drawAttemptPanel(FontRenderer font, int left, int top, int current, int target, int chance) {
        int x = left + 108;
        int y = top + 55;
        int w = 64;
        int h = 18;

        drawPanel(x, y, w, h, 0xC0101712, 0xD060D887);
        drawScaledCentered(font, "\u00A7f+" + current + " \u00A77\u2192 \u00A7a+" + target, x + w / 2, y + 2, 0.78F);
        drawScaledCentered(font, "\u00A7a" + chance + "% \u00A7fSUCCESS", x + w / 2, y + 10, 0.68F);
        drawChanceBar(x + 5, y + h - 3, w - 10, chance, 0xFF4FE06F);
    }

    /**
     * Border and fill colours switch on success; a failure shows the old level as retained, and
     * both cases append the chance in brackets.
     */
    private static void drawResultPanel(FontRenderer font, int left, int top, boolean success, int oldLevel, int newLevel, int chance) {
        int x = left + 106;
        int y = top + 54;
        int w = 68;
        int h = 20;
        int border = success ? 0xE060E887 : 0xE0F05A5A;
        int fill = success ? 0xD0101812 : 0xD01B1010;

        drawPanel(x, y, w, h, fill, border);
        String title = success ? "\u00A7a\u00A7lSUCCESS" : "\u00A7c\u00A7lFAILED";
        String detail = success ? "\u00A7f+" + oldLevel + " \u00A77\u2192 \u00A7a+" + newLevel
                : "\u00A7f+" + oldLevel + " \u00A77retained";
        drawScaledCentered(font, title, x + w / 2, y + 2, 0.78F);
        drawScaledCentered(font, detail + " \u00A78(" + chance + "%)", x + w / 2, y + 11, 0.62F);
    }

    /**
     * Colours come from the target level's band, so an attempt at +10 uses the 9–11 pair; the bar
     * has no track of its own and ORs in full alpha because palette values carry none. On the
     * 64-pixel bar, 12.5% fills round(8.0) = 8 pixels.
     */
    private static void drawEquipmentAttemptPanel(FontRenderer font, int left, int top,
                                                  int current, int target, double chance, String type) {
        int x = left + 103;
        int y = top + 52;
        int w = 74;
        int h = 24;
        int[] palette = equipmentEnhancementPalette(target);

        drawGradientPanel(x, y, w, h, 0xD0121118, palette[0], palette[1]);
        String typeLabel = equipmentTypeLabel(type);
        String tierColor = equipmentTierTextCode(target);
        drawScaledCentered(font, tierColor + "\u00A7l" + typeLabel + " ENHANCE",
                x + w / 2, y + 2, 0.62F);
        drawScaledCentered(font, "\u00A7f+" + current + " \u00A77\u2192 " + tierColor + "+" + target,
                x + w / 2, y + 9, 0.72F);
        drawScaledCentered(font, tierColor + formatChance(chance) + "% \u00A7fSUCCESS",
                x + w / 2, y + 16, 0.58F);
        // The bar sits on the row above the bottom border (y+22).
        drawChanceBar(x + 5, y + h - 2, w - 10, chance, 0xFF000000 | palette[1]);
    }

    /**
     * Success colours follow the new level's band; a failure replaces the palette with a fixed
     * pair and red text. This panel has no bar, and the chance is printed as text instead.
     */
    private static void drawEquipmentResultPanel(FontRenderer font, int left, int top, boolean success,
                                                 int oldLevel, int newLevel, double chance) {
        int x = left + 102;
        int y = top + 52;
        int w = 76;
        int h = 24;
        int levelForColor = success ? newLevel : oldLevel;
        int[] palette = equipmentEnhancementPalette(levelForColor);
        if (!success) {
            palette = new int[]{0x00F05A5A, 0x008A2030};
        }

        drawGradientPanel(x, y, w, h, success ? 0xD0121118 : 0xD01B1010, palette[0], palette[1]);
        String tierColor = success ? equipmentTierTextCode(levelForColor) : "\u00A7c";
        String title = success ? tierColor + "\u00A7lENHANCED" : "\u00A7c\u00A7lFAILED";
        String detail = success ? "\u00A7f+" + oldLevel + " \u00A77\u2192 " + tierColor + "+" + newLevel
                : "\u00A7f+" + oldLevel + " \u00A77retained";
        drawScaledCentered(font, title, x + w / 2, y + 2, 0.72F);
        drawScaledCentered(font, detail, x + w / 2, y + 10, 0.66F);
        drawScaledCentered(font, "\u00A78" + formatChance(chance) + "% chance",
                x + w / 2, y + 17, 0.54F);
    }

    /**
     * Returns null if either step of the HexColorText → Enhancement path is missing or not of type
     * id 10.
     */
    private static NBTTagCompound getEquipmentEnhancementTag(NBTTagCompound root) {
        if (root == null || !root.func_150297_b(TAG_HEX_ROOT, 10)) {
            return null;
        }
        NBTTagCompound hex = root.func_74775_l(TAG_HEX_ROOT);
        if (hex == null || !hex.func_150297_b(TAG_ENHANCEMENT, 10)) {
            return null;
        }
        return hex.func_74775_l(TAG_ENHANCEMENT);
    }

    /**
     * Matching trims and lower-cases with Locale.ROOT, so " Armour " gives ARMOR; null or anything
     * unrecognised gives GEAR.
     */
    private static String equipmentTypeLabel(String type) {
        if (type == null) {
            return "GEAR";
        }
        String t = type.trim().toLowerCase(Locale.ROOT);
        if ("weapon".equals(t)) {
            return "WEAPON";
        }
        if ("armor".equals(t) || "armour".equals(t)) {
            return "ARMOR";
        }
        if ("accessory".equals(t)) {
            return "ACCESSORY";
        }
        return "GEAR";
    }

    /**
     * Values within 0.00001 of a whole number print with no decimals (50.000001 → "50"). Others
     * get two decimals with trailing zeros removed, e.g. 12.5 → "12.50" → "12.5".
     */
    private static String formatChance(double chance) {
        double v = clamp(chance, 0.0D, 100.0D);
        if (Math.abs(v - Math.rint(v)) < 0.00001D) {
            return String.valueOf((int) Math.rint(v));
        }
        String s = String.format(Locale.ROOT, "%.2f", v);
        while (s.endsWith("0")) {
            s = s.substring(0, s.length() - 1);
        }
        // Rounding can leave a bare point: 49.999 is not within the tolerance, formats as "50.00",
        // loses its zeros to "50.", and ends as "50".
        if (s.endsWith(".")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Bands by clamped level: 0–4, 5–8, 9–11, 12–13, 14 and 15. Values are 24-bit RGB with no
     * alpha, so callers OR in their own alpha.
     */
    private static int[] equipmentEnhancementPalette(int level) {
        int l = clamp(level, 0, 15);
        if (l >= 15) {
            // At 15 the pair cycles through hues over 6000 clock units, with the second colour
            // 0.36 of a turn ahead; it changes from frame to frame.
            double time = (Minecraft.func_71386_F() % 6000L) / 6000.0D;
            return new int[]{hsvColor(time), hsvColor((time + 0.36D) % 1.0D)};
        }
        if (l >= 14) {
            return new int[]{0xFF315D, 0xFFD45A};
        }
        if (l >= 12) {
            return new int[]{0xFFB300, 0xFFF0A6};
        }
        if (l >= 9) {
            return new int[]{0x8A5CFF, 0xFF5DDA};
        }
        if (l >= 5) {
            return new int[]{0x4F8CFF, 0x39E6FF};
        }
        return new int[]{0xDDEEFF, 0x89D8FF};
    }

    /**
     * Uses the same level bands as equipmentEnhancementPalette and returns the formatting code
     * placed before tier-coloured text.
     */
    private static String equipmentTierTextCode(int level) {
        int l = clamp(level, 0, 15);
        if (l >= 15) {
            return "\u00A7f";
        }
        if (l >= 14) {
            return "\u00A7c";
        }
        if (l >= 12) {
            return "\u00A76";
        }
        if (l >= 9) {
            return "\u00A7d";
        }
        if (l >= 5) {
            return "\u00A7b";
        }
        return "\u00A7f";
    }

    /**
     * Hue-to-RGB at full saturation and value; the hue wraps first, so 1.25 acts as 0.25. For
     * 0.25: x = 1.5, sector 1, f = 0.5, q = 0.5, giving r 0.5, g 1, b 0, which is 128, 255, 0, or
     * 0x80FF00.
     */
    private static int hsvColor(double hue) {
        double h = hue - Math.floor(hue);
        double x = h * 6.0D;
        int sector = (int) Math.floor(x);
        double f = x - sector;
        double q = 1.0D - f;
        double r;
        double g;
        double b;

        switch (sector % 6) {
            case 0:
                r = 1.0D;
                g = f;
                b = 0.0D;
                break;
            case 1:
                r = q;
                g = 1.0D;
                b = 0.0D;
                break;
            case 2:
                r = 0.0D;
                g = 1.0D;
                b = f;
                break;
            case 3:
                r = 0.0D;
                g = q;
                b = 1.0D;
                break;
            case 4:
                r = f;
                g = 0.0D;
                b = 1.0D;
                break;
            // Since h lies in [0, 1), sector is at most 5, so the default branch handles sector 5
            // only.
            default:
                r = 1.0D;
                g = 0.0D;
                b = q;
                break;
        }

        int ri = (int) Math.round(r * 255.0D);
        int gi = (int) Math.round(g * 255.0D);
        int bi = (int) Math.round(b * 255.0D);
        return (ri << 16) | (gi << 8) | bi;
    }

    private static void drawGradientPanel(int x, int y, int w, int h, int fill, int startRgb, int endRgb) {
        // Pushing all attributes and popping them at the end keeps the blend and lighting changes
        // from reaching later screen drawing.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        GuiScreen.func_73734_a(x, y, x + w, y + h, fill);
        // Gradient top and bottom edges, solid left and right edges in the start and end colours,
        // then an inner highlight one row down and inset by 2; the edges get 0xE0 alpha ORed in.
        drawHorizontalGradientRect(x, y, w, 1, startRgb, endRgb);
        drawHorizontalGradientRect(x, y + h - 1, w, 1, startRgb, endRgb);
        GuiScreen.func_73734_a(x, y, x + 1, y + h, 0xE0000000 | startRgb);
        GuiScreen.func_73734_a(x + w - 1, y, x + w, y + h, 0xE0000000 | endRgb);
        drawHorizontalGradientRect(x + 2, y + 1, Math.max(1, w - 4), 1, startRgb, endRgb);

        GL11.glPopAttrib();
    }

    private static void drawHorizontalGradientRect(int x, int y, int width, int height,
                                                   int startRgb, int endRgb) {
        // At most 32 segments, each coloured at its midpoint. For width 74 there are 32 steps, and
        // segment 0 spans round(0) to round(2.3125) = 2. A narrow width gives one step per pixel,
        // and a zero width still draws a single pixel.
        int steps = Math.max(1, Math.min(32, width));
        for (int i = 0; i < steps; ++i) {
            double t0 = (double) i / (double) steps;
            double t1 = (double) (i + 1) / (double) steps;
            int sx = x + (int) Math.round(width * t0);
            int ex = x + (int) Math.round(width * t1);
            // Guarantees each segment is at least one pixel wide after rounding.
            if (ex <= sx) {
                ex = sx + 1;
            }
            int rgb = lerpRgb(startRgb, endRgb, (t0 + t1) * 0.5D);
            GuiScreen.func_73734_a(sx, y, ex, y + height, 0xE0000000 | rgb);
        }
    }

    /**
     * Channels are blended separately with t clamped to [0, 1]; input alpha bits are dropped.
     * Blending 0x000000 toward 0xFF0000 at t = 0.5 gives red round(127.5) = 128.
     */
    private static int lerpRgb(int a, int b, double t) {
        if (t < 0.0D) {
            t = 0.0D;
        }
        if (t > 1.0D) {
            t = 1.0D;
        }
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        int r = (int) Math.round(ar + ((br - ar) * t));
        int g = (int) Math.round(ag + ((bg - ag) * t));
        int bl = (int) Math.round(ab + ((bb - ab) * t));
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * Draws a flat fill with a one-pixel solid border on all four sides, under the same pushed and
     * popped GL attributes as drawGradientPanel.
     */
    private static void drawPanel(int x, int y, int w, int h, int fill, int border) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        GuiScreen.func_73734_a(x, y, x + w, y + h, fill);
        GuiScreen.func_73734_a(x, y, x + w, y + 1, border);
        GuiScreen.func_73734_a(x, y + h - 1, x + w, y + h, border);
        GuiScreen.func_73734_a(x, y, x + 1, y + h, border);
        GuiScreen.func_73734_a(x + w - 1, y, x + w, y + h, border);

        GL11.glPopAttrib();
    }

    /**
     * Overload for whole-number chances; it forwards to the double version.
     */
    private static void drawChanceBar(int x, int y, int width, int chance, int color) {
        drawChanceBar(x, y, width, (double) chance, color);
    }

    private static void drawChanceBar(int x, int y, int width, double chance, int color) {
        // The filled width is clamped to [0, width]; a chance of 0.4 on 54 pixels rounds to 0, so
        // only the grey track shows.
        int fill = Math.max(0, Math.min(width, (int) Math.round(width * (chance / 100.0D))));
        GuiScreen.func_73734_a(x, y, x + width, y + 1, 0xA0303030);
        if (fill > 0) {
            GuiScreen.func_73734_a(x, y, x + fill, y + 1, color);
        }
    }

    private static void drawScaledCentered(FontRenderer font, String text, int centerX, int y, float scale) {
        // Null or empty text, or a missing font, draws nothing and leaves the matrix stack
        // untouched.
        if (font == null || text == null || text.length() == 0) {
            return;
        }
        GL11.glPushMatrix();
        // Translating before scaling keeps the anchor point unscaled while glyphs shrink; the text
        // is also moved to depth 300.
        GL11.glTranslatef(centerX, y, 300.0F);
        GL11.glScalef(scale, scale, 1.0F);
        int width = font.func_78256_a(text);
        // Width is measured in unscaled font units and offset by half in the scaled space, which
        // centres the text on centerX.
        font.func_78261_a(text, -width / 2, 0, 0xFFFFFFFF);
        GL11.glPopMatrix();
    }

    private static int getGuiLeft(GuiContainer gui) {
        // The fallback centres a 176-wide area, e.g. a screen width of 320 gives 72.
        return readGuiField(gui, true, (gui.field_146294_l - 176) / 2);
    }

    private static int getGuiTop(GuiContainer gui) {
        return readGuiField(gui, false, (gui.field_146295_m - 166) / 2);
    }

    // guiLeft/guiTop are protected; read them by reflection (dev or obfuscated name) and cache the field.
    private static int readGuiField(GuiContainer gui, boolean left, int fallback) {
        // A null gui returns the fallback without touching the cache.
        if (gui == null) {
            return fallback;
        }
        try {
            Field field = left ? guiLeftField : guiTopField;
            if (field == null) {
                String[] names = left
                        ? new String[]{"guiLeft", "field_147003_i"}
                        : new String[]{"guiTop", "field_147009_r"};
                Class<?> cls = GuiContainer.class;
                // Names are tried in order and the loop stops at the first one found; a failure on
                // one name just moves on to the next.
                for (int i = 0; i < names.length && field == null; ++i) {
                    try {
                        field = cls.getDeclaredField(names[i]);
                        field.setAccessible(true);
                    } catch (Throwable ignored) {
                    }
                }
                if (left) {
                    guiLeftField = field;
                } else {
                    guiTopField = field;
                }
            }
            // A failed lookup, or a failure from getInt, yields the fallback position.
            return field == null ? fallback : field.getInt(gui);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * NaN and infinities map to min, so a NaN chance shows as 0 and draws an empty bar.
     */
    private static double clamp(double value, double min, double max) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return min;
        }
        return value < min ? min : (value > max ? max : value);
    }
}
