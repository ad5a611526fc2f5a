package com.example.examplemod.client;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;

/**
 * CustomNPCs' text paths hand their text here (CustomNpcHyperTextTransformer): text with the mod's colour markup is
 * measured, wrapped and drawn by HexFontRenderer; plain text is left to CustomNPCs.
 */
public final class CustomNpcHyperTextHooks {
    /** Integer.MIN_VALUE from a label hook: not handled, CustomNPCs draws it. */
    private static final int NOT_HANDLED = Integer.MIN_VALUE;
    /** The tags a text area's last drawn segment left open, carried onto its next segment. */
    private static final Map<Object, String> TEXT_AREA_TAGS = new WeakHashMap<Object, String>();

    private CustomNpcHyperTextHooks() {
    }

    public static boolean hasHex(String text) {
        return HexFontRenderer.hasHex(text);
    }

    public static int width(String text) {
        return HexFontRenderer.client().func_78256_a(text);
    }

    /** The Minecraft font takes its style from the text's own codes. */
    public static int width(String text, int style) {
        // The style argument is ignored, so every style returns the same width.
        return width(text);
    }

    public static int drawString(String text, int x, int y, int color, boolean shadow) {
        return HexFontRenderer.client().draw(text, x, y, color, shadow);
    }

    public static int nameplateWidth(FontRenderer font, String text) {
        return HexFontRenderer.of(font).func_78256_a(text);
    }

    public static int nameplateDraw(FontRenderer font, String text, int x, int y, int color) {
        return HexFontRenderer.of(font).func_78276_b(text, x, y, color);
    }

    /** A quest chat alert with colour markup goes to chat as it is, where the chat hook draws it. */
    public static boolean addChatAlertIfHex(EntityPlayer player, String text) {
        // False sends the caller down its own path; true means the message was already sent.
        if (player == null || !hasHex(text)) return false;
        player.func_145747_a(new ChatComponentText(text));
        return true;
    }

    /** An NPC's line with colour markup goes to chat whole, as "<name> text". */
    public static boolean addNpcSayChatIfHex(EntityPlayer player, Object npc, String text) {
        if (player == null || !hasHex(text)) return false;
        // A non-entity speaker is shown as "NPC".
        String name = npc instanceof Entity ? ((Entity) npc).func_70005_c_() : "NPC";
        player.func_145747_a(new ChatComponentText("<" + name + "> " + text));
        return true;
    }

    public static void resetTextAreaDrawState(Object textArea) {
        TEXT_AREA_TAGS.remove(textArea);
    }

    public static boolean drawTextAreaSegmentIfHex(Object textArea, String text, int x, int y, int color) {
        // Carried tags come first so an effect opened in an earlier segment continues; while tags
        // are carried, even plain segments are drawn here.
        String carried = TEXT_AREA_TAGS.get(textArea);
        if (carried == null && !hasHex(text)) return false;
        String full = carried == null ? text : carried + text;
        HexFontRenderer.client().draw(full, x, y, color, true);
        String open = HexFontRenderer.openTags(full);
        // Stores only while tags remain open. Removing the entry returns the next plain segment to
        // CustomNPCs, and the weak map drops entries for discarded text areas.
        if (open.length() > 0) TEXT_AREA_TAGS.put(textArea, open);
        else TEXT_AREA_TAGS.remove(textArea);
        return true;
    }

    /** Fills TextBlockClient.lines with the text wrapped to the line width, open tags carried across lines. */
    @SuppressWarnings("unchecked")
    public static boolean fillTextBlockIfHex(Object block, String text, int lineWidth, boolean mcFont, Object[] obs) {
        if (!hasHex(text)) return false;
        try {
            // Formatting runs before wrapping so the inserted arguments count toward the line
            // widths.
            if (obs != null && obs.length > 0) text = String.format(text, obs);
            List<Object> lines = (List<Object>) field(block.getClass(), "lines").get(block);
            // Newlines become spaces because wrap breaks only at spaces. Lines are appended to the
            // existing list, which is not cleared first.
            for (String line : HexFontRenderer.client().wrap(text.replace("\n", " "), lineWidth)) {
                lines.add(new ChatComponentText(line));
            }
            return true;
        } catch (Exception e) {
            // Any reflection or format failure leaves the block to CustomNPCs.
            System.out.println("[HexTextColor] CustomNPC text block left to CustomNPCs: " + e);
            return false;
        }
    }

    public static int drawCustomGuiLabelString(Object label, String text, int x, int y, int color, boolean shadow,
                                               int width, int height) {
        // The label, width and height are unused; NOT_HANDLED makes the hook draw plain text
        // itself.
        return hasHex(text) ? drawString(text, x, y, color, shadow) : NOT_HANDLED;
    }

    public static int drawCustomOverlayLabelString(Object label, String text, int x, int y, int color, boolean shadow) {
        return hasHex(text) ? drawString(text, x, y, color, shadow) : NOT_HANDLED;
    }

    public static void beginCustomGuiFrame() {
        // Calls must pair with endCustomGuiFrame; nested pairs are counted, and only the outermost
        // restores the font.
        HexFontRenderer.begin();
    }

    public static void endCustomGuiFrame() {
        HexFontRenderer.end();
    }

    /**
     * Draws GuiCustomScroll's rows itself when one of them has colour markup: a row every 14 pixels from the scroll
     * position, red when selected, green under the mouse, white otherwise.
     */
    @SuppressWarnings("unchecked")
    public static boolean drawGuiCustomScrollItems(Object scroll) {
        try {
            List<String> list = (List<String>) field(scroll.getClass(), "list").get(scroll);
            boolean hex = false;
            // One row with markup is enough to make this method draw every row.
            for (String row : list) hex |= hasHex(row);
            if (!hex) return false;
            int scrollY = field(scroll.getClass(), "scrollY").getInt(scroll);
            int ySize = field(scroll.getClass(), "ySize").getInt(scroll);
            int selected = field(scroll.getClass(), "selected").getInt(scroll);
            int hover = field(scroll.getClass(), "hover").getInt(scroll);
            for (int i = 0; i < list.size(); i++) {
                // With scrollY 0, row 0 sits at y 4; with scrollY 14, row 3 sits at y 32. A row is
                // skipped if it lies above y 4 or its 12 pixels reach ySize.
                int y = 14 * i + 4 - scrollY;
                if (y < 4 || y + 12 >= ySize) continue;
                int color = i == selected ? 0xFF0000 : i == hover ? 0x00FF00 : 0xFFFFFF;
                HexFontRenderer.client().func_78276_b(list.get(i), 4, y, color);
            }
            return true;
        } catch (Exception e) {
            // Returning false lets GuiCustomScroll draw its own rows.
            return false;
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Walks up the superclasses because getDeclaredField sees only the fields a class declares
        // itself.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
