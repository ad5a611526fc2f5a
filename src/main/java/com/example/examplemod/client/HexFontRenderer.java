package com.example.examplemod.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;

/**
 * Draws text with hex colour markup (&#RRGGBB): each run of text in its own colour, the markup neither drawn nor
 * counted in widths; plain text goes to the wrapped font as it is. While chat (or another hooked screen) is
 * drawn, the client's font is this renderer.
 */
public class HexFontRenderer extends FontRenderer {
    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    private static final Map<FontRenderer, HexFontRenderer> WRAPPED = new WeakHashMap<FontRenderer, HexFontRenderer>();
    private static FontRenderer savedFont;
    private static int renderDepth;

    private final FontRenderer base;

    private HexFontRenderer(FontRenderer base) {
        this.base = base;
        this.field_78288_b = base.field_78288_b;
    }

    /** The hex-aware renderer drawing through the given font. */
    public static HexFontRenderer of(FontRenderer font) {
        if (font == null || font instanceof HexFontRenderer) return (HexFontRenderer) font;
        HexFontRenderer hex = WRAPPED.get(font);
        if (hex == null) WRAPPED.put(font, hex = new HexFontRenderer(font));
        return hex;
    }

    public static HexFontRenderer client() {
        return of(Minecraft.func_71410_x().field_71466_p);
    }

    public static boolean hasHex(String text) {
        return text != null && text.indexOf("&#") >= 0 && HEX.matcher(text).find();
    }

    public static String stripHex(String text) {
        return text == null ? null : HEX.matcher(text).replaceAll("");
    }

    /** The last hex code of the text, markup included, or null. */
    public static String lastHex(String text) {
        String last = null;
        for (Matcher m = HEX.matcher(text == null ? "" : text); m.find();) last = m.group();
        return last;
    }

    public static void beginChatRender() {
        begin();
    }

    public static void endChatRender() {
        end();
    }

    /** Opens a render context: until the matching end() the client's font is the hex-aware one. */
    static void begin() {
        Minecraft mc = Minecraft.func_71410_x();
        if (renderDepth++ == 0 && mc != null) {
            savedFont = mc.field_71466_p;
            mc.field_71466_p = of(savedFont);
        }
    }

    static void end() {
        if (renderDepth > 0 && --renderDepth == 0 && savedFont != null) {
            Minecraft.func_71410_x().field_71466_p = savedFont;
            savedFont = null;
        }
    }

    @Override
    public int func_78276_b(String text, int x, int y, int color) {
        return draw(text, x, y, color, false);
    }

    @Override
    public int func_78261_a(String text, int x, int y, int color) {
        return draw(text, x, y, color, true);
    }

    @Override
    public int func_78256_a(String text) {
        return base.func_78256_a(stripHex(text));
    }

    public int draw(String text, int x, int y, int color, boolean shadow) {
        if (!hasHex(text)) return shadow ? base.func_78261_a(text, x, y, color) : base.func_78276_b(text, x, y, color);
        Matcher m = HEX.matcher(text);
        int start = 0, runColor = color, end = x;
        while (true) {
            boolean found = m.find();
            String run = text.substring(start, found ? m.start() : text.length());
            if (run.length() > 0) {
                end = shadow ? base.func_78261_a(run, x, y, runColor) : base.func_78276_b(run, x, y, runColor);
                x += base.func_78256_a(run);
            }
            if (!found) return end;
            runColor = (color & 0xFF000000) | Integer.parseInt(m.group(1), 16);
            start = m.end();
        }
    }

    /** Word-wraps the text to the width; each wrapped line starts again in the colour the line before ended in. */
    public List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<String>();
        String line = "";
        for (String word : text.split(" ")) {
            String next = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && func_78256_a(next) > width) {
                lines.add(line);
                String carried = lastHex(line);
                next = carried == null || word.startsWith("&#") ? word : carried + word;
            }
            line = next;
        }
        lines.add(line);
        return lines;
    }
}
