/** Stand-in for the Minecraft 1.7.10 client: no pixels; text drawn is recorded so a HUD or a GUI can be read. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    /** Host: every string drawn, colour codes left out. */
    public static final List<String> drawn = new ArrayList<String>();
    /** Host: the colour each of them was drawn in. */
    public static final List<Integer> colours = new ArrayList<Integer>();
    public int field_78288_b = 9;

    public static String strip(String s) { return s == null ? "" : s.replaceAll("(?i)\u00a7[0-9a-fk-or]", ""); }

    /** drawStringWithShadow */
    public int func_78261_a(String text, int x, int y, int color) { return func_78276_b(text, x, y, color); }

    /** drawString */
    public int func_78276_b(String text, int x, int y, int color) {
        drawn.add(strip(text));
        colours.add(color);
        return x + func_78256_a(text);
    }

    /** getStringWidth: six pixels a character */
    public int func_78256_a(String text) { return strip(text).length() * 6; }
}
