package com.example.examplemod.client;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.gui.ChatLine;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;

/**
 * GuiNewChat.setChatLine offers each message here first (GuiNewChatTransformer). A message with the mod's
 * colour markup (HexFontRenderer) is wrapped here as a complete line, the tags open at a break opened again on
 * the next line, so no tag is cut; any other message goes the vanilla way.
 */
public final class PlayerChatHyperTextHooks {

    private PlayerChatHyperTextHooks() {
    }

    /**
     * Returns true when the line was added here. It returns false, leaving vanilla to add it, for
     * plain messages and on any exception.
     */
    public static boolean addCompleteHyperTextLines(Object chat, IChatComponent component, int updateCounter,
                                                    int chatLineId, boolean refresh) {
        String text = component == null ? null : component.func_150260_c();
        if (chat == null || !HexFontRenderer.hasHex(text)) return false;
        try {
            // A non-zero id first clears the older lines with that id, as vanilla does before
            // adding one.
            if (chatLineId != 0) chat.getClass().getMethod("func_146242_c", int.class).invoke(chat, chatLineId);
            int width = (Integer) chat.getClass().getMethod("func_146228_f").invoke(chat);
            List<ChatLine> drawn = lines(chat, "field_146253_i");
            // Each wrapped line goes to index 0, as in vanilla, so the last wrapped line ends at
            // index 0 and the first sits above it.
            for (String line : HexFontRenderer.client().wrap(text, width)) {
                drawn.add(0, new ChatLine(updateCounter, new ChatComponentText(line), chatLineId));
            }
            while (drawn.size() > 100) drawn.remove(drawn.size() - 1);
            // Both lists are cut back to 100 entries from the end, the oldest. A refresh rebuilds
            // only the drawn lines, so the full history gets no duplicate. The history keeps the
            // unwrapped component.
            if (!refresh) {
                List<ChatLine> all = lines(chat, "field_146252_h");
                all.add(0, new ChatLine(updateCounter, component, chatLineId));
                while (all.size() > 100) all.remove(all.size() - 1);
            }
            return true;
        } catch (Exception e) {
            System.out.println("[HexChat] Complete-line chat hook left the line to vanilla: " + e);
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<ChatLine> lines(Object chat, String name) throws Exception {
        // The field is looked up on chat's own runtime class only, not on its superclasses.
        Field f = chat.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (List<ChatLine>) f.get(chat);
    }
}
