package com.example.examplemod.client;

import java.awt.Color;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;

/**
 * Draws the mod's colour markup, as its tooltips, lore pages and titles write it:
 * {@code <grad #RRGGBB #RRGGBB... scroll=s styles=l>} a gradient over the text (moving with scroll),
 * {@code <rainbow cycles=n speed=s>}, {@code <pulse amp=a speed=s>} a brightness pulse, {@code <glow #RRGGBB>} a
 * coloured halo, {@code <shadow>}; styles are formatting code letters (l bold ...). The tags are neither drawn
 * nor counted in widths; text without them goes to the wrapped font as it is. Chat is drawn inside a render
 * context in which the client's font is this renderer.
 */
public class HexFontRenderer extends FontRenderer {
    private static final Pattern TAG = Pattern.compile("<(/?)(grad|rainbow|pulse|glow|shadow)\\b([^<>]*)>");
    private static final Map<FontRenderer, HexFontRenderer> WRAPPED = new WeakHashMap<FontRenderer, HexFontRenderer>();
    private static FontRenderer savedFont;
    private static int renderDepth;

    private final FontRenderer base;

    private HexFontRenderer(FontRenderer base) {
        this.base = base;
        this.field_78288_b = base.field_78288_b;
    }

    /** The markup-aware renderer drawing through the given font. */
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
        return text != null && text.indexOf('<') >= 0 && findTag(TAG.matcher(text));
    }

    /** The opening tags still open at the end of the text, to start the text that continues it. */
    public static String openTags(String text) {
        Deque<String> open = new ArrayDeque<String>();
        for (Matcher m = TAG.matcher(text == null ? "" : text); findTag(m);) {
            if (m.group(1).length() == 0) open.push(m.group());
            else if (!open.isEmpty()) open.pop();
        }
        StringBuilder sb = new StringBuilder();
        for (java.util.Iterator<String> it = open.descendingIterator(); it.hasNext();) sb.append(it.next());
        return sb.toString();
    }

    /** Finds the next tag whose values parse; one whose values do not is plain text, as an unknown tag is. */
    private static boolean findTag(Matcher m) {
        while (m.find()) {
            try {
                new Span(m.group(2), m.group(3));
                return true;
            } catch (NumberFormatException e) {
                // drawn as it is written
            }
        }
        return false;
    }

    public static void beginChatRender() {
        begin();
    }

    public static void endChatRender() {
        end();
    }

    /** Opens a render context: until the matching end() the client's font is the markup-aware one. */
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
        if (!hasHex(text)) return base.func_78256_a(text);
        int width = 0;
        for (Run run : layout(text, 0xFFFFFF, false)) width += base.func_78256_a(run.text);
        return width;
    }

    public int draw(String text, int x, int y, int color, boolean shadow) {
        if (!hasHex(text)) return shadow ? base.func_78261_a(text, x, y, color) : base.func_78276_b(text, x, y, color);
        int end = x;
        for (Run run : layout(text, color, shadow)) {
            if (run.glow >= 0) base.func_78276_b(run.text, x + 1, y + 1, (color & 0xFF000000) | run.glow);
            end = run.shadow ? base.func_78261_a(run.text, x, y, run.color) : base.func_78276_b(run.text, x, y, run.color);
            x += base.func_78256_a(run.text);
        }
        return end;
    }

    /** Word-wraps the text to the width; the tags open at a break are opened again on the next line. */
    public List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<String>();
        Matcher m = TAG.matcher(text);
        StringBuffer kept = new StringBuffer();
        while (findTag(m)) m.appendReplacement(kept, Matcher.quoteReplacement(m.group().replace(' ', '\u0000')));
        m.appendTail(kept);
        String line = "";
        for (String word : kept.toString().split(" ")) {
            word = word.replace('\u0000', ' ');
            String next = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && func_78256_a(next) > width) {
                lines.add(line);
                next = openTags(line) + word;
            }
            line = next;
        }
        lines.add(line);
        return lines;
    }

    /** The text cut into runs of one colour and look each. */
    private static List<Run> layout(String text, int color, boolean shadow) {
        List<Span> spans = new ArrayList<Span>();
        Deque<Span> stack = new ArrayDeque<Span>();
        Matcher m = TAG.matcher(text);
        int pos = 0;
        while (true) {
            boolean found = findTag(m);
            int visible = visible(text.substring(pos, found ? m.start() : text.length()));
            for (Span s : stack) s.length += visible;
            if (!found) break;
            if (m.group(1).length() == 0) {
                Span s = new Span(m.group(2), m.group(3));
                spans.add(s);
                stack.push(s);
            } else if (!stack.isEmpty()) {
                stack.pop();
            }
            pos = m.end();
        }
        double seconds = Minecraft.func_71386_F() / 1000.0D;
        List<Run> runs = new ArrayList<Run>();
        stack.clear();
        m.reset();
        pos = 0;
        int opened = 0;
        while (true) {
            boolean found = findTag(m);
            String part = text.substring(pos, found ? m.start() : text.length());
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (c == '\u00a7' && i + 1 < part.length()) {
                    add(runs, part.substring(i, i + 2), color, shadow, -1, "");
                    i++;
                    continue;
                }
                int rgb = color & 0xFFFFFF, glow = -1;
                boolean shade = shadow;
                String styles = "";
                for (java.util.Iterator<Span> it = stack.descendingIterator(); it.hasNext();) {
                    Span s = it.next();
                    if ("grad".equals(s.name) && s.colours.length > 0) rgb = s.gradient(seconds);
                    else if ("rainbow".equals(s.name)) rgb = Color.HSBtoRGB(frac(s.cycles * s.index / Math.max(1, s.length) - s.speed * seconds), 0.85F, 1.0F) & 0xFFFFFF;
                    else if ("pulse".equals(s.name)) rgb = scale(rgb, 1.0F - s.amp * (0.5F + 0.5F * (float) Math.sin(2 * Math.PI * s.speed * seconds)));
                    else if ("glow".equals(s.name) && s.colours.length > 0) glow = s.colours[0];
                    else if ("shadow".equals(s.name)) shade = true;
                    styles += s.styles;
                    s.index++;
                }
                add(runs, styles + c, (color & 0xFF000000) | rgb, shade, glow, styles);
            }
            if (!found) return runs;
            if (m.group(1).length() == 0) stack.push(spans.get(opened++));
            else if (!stack.isEmpty()) stack.pop();
            pos = m.end();
        }
    }

    /** Adds the text to the last run if it looks the same, or starts a run. */
    private static void add(List<Run> runs, String text, int color, boolean shadow, int glow, String styles) {
        Run last = runs.isEmpty() ? null : runs.get(runs.size() - 1);
        if (last != null && last.color == color && last.shadow == shadow && last.glow == glow && last.styles.equals(styles)) {
            last.text += text.substring(styles.length());
        } else {
            runs.add(new Run(text, color, shadow, glow, styles));
        }
    }

    private static int visible(String s) {
        return s.length() - 2 * (s.length() - s.replace("\u00a7", "").length());
    }

    private static float frac(double f) {
        return (float) (f - Math.floor(f));
    }

    private static int scale(int rgb, float f) {
        int r = Math.min(255, (int) (((rgb >> 16) & 255) * f)), g = Math.min(255, (int) (((rgb >> 8) & 255) * f));
        return (r << 16) | (g << 8) | Math.min(255, (int) ((rgb & 255) * f));
    }

    private static final class Run {
        String text;
        final int color, glow;
        final boolean shadow;
        final String styles;

        Run(String text, int color, boolean shadow, int glow, String styles) {
            this.text = text;
            this.color = color;
            this.shadow = shadow;
            this.glow = glow;
            this.styles = styles;
        }
    }

    /** One open tag: its colours and settings, how many characters it spans and which one is drawn. */
    private static final class Span {
        final String name;
        int[] colours = new int[0];
        float scroll, amp, speed, cycles = 1.0F;
        String styles = "";
        int length, index;

        Span(String name, String attributes) {
            this.name = name;
            for (String a : attributes.trim().split("\\s+")) {
                if (a.startsWith("#") && a.length() == 7) {
                    colours = java.util.Arrays.copyOf(colours, colours.length + 1);
                    colours[colours.length - 1] = Integer.parseInt(a.substring(1), 16);
                } else if (a.startsWith("styles=")) {
                    for (char c : a.substring(7).toCharArray()) styles += "\u00a7" + c;
                } else if (a.indexOf('=') > 0) {
                    float v = Float.parseFloat(a.substring(a.indexOf('=') + 1));
                    if (a.startsWith("scroll=")) scroll = v;
                    else if (a.startsWith("amp=")) amp = v;
                    else if (a.startsWith("speed=")) speed = v;
                    else if (a.startsWith("cycles=")) cycles = v;
                }
            }
        }

        /** The gradient's colour at the character drawn now: end to end, or moving back and forth with scroll. */
        int gradient(double seconds) {
            if (colours.length == 1) return colours[0];
            float p = length <= 1 ? 0.0F : index / (float) (length - 1);
            if (scroll != 0.0F) {
                p = frac(index / (float) Math.max(1, length) - scroll * seconds);
                p = p < 0.5F ? p * 2.0F : 2.0F - p * 2.0F;
            }
            float at = p * (colours.length - 1);
            int i = Math.min(colours.length - 2, (int) at);
            float t = at - i;
            int a = colours[i], b = colours[i + 1], rgb = 0;
            for (int shift = 16; shift >= 0; shift -= 8) {
                rgb |= Math.round(((a >> shift) & 255) * (1 - t) + ((b >> shift) & 255) * t) << shift;
            }
            return rgb;
        }
    }
}
