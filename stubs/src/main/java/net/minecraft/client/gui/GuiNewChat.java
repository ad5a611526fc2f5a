/**
 * Stand-in for the Minecraft 1.7.10 client's chat box, with the method and field names and descriptors the
 * chat transformer looks for: setChatLine wraps a message into lines of the chat width, drawChat draws the
 * lines of the last 200 ticks, newest at the bottom, with the client's font.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;

public class GuiNewChat extends Gui {
    private final Minecraft field_146247_f;
    /** chatLines: the messages as they came */
    private final List<ChatLine> field_146252_h = new ArrayList<ChatLine>();
    /** drawnChatLines: the wrapped lines, newest first */
    private final List<ChatLine> field_146253_i = new ArrayList<ChatLine>();

    public GuiNewChat(Minecraft mc) { field_146247_f = mc; }

    /** drawChat */
    public void func_146230_a(int updateCounter) {
        int shown = 0;
        for (ChatLine line : field_146253_i) {
            int age = updateCounter - line.func_74540_b();
            // Lines older than 200 ticks are cut off even while chat is open, unlike Minecraft,
            // which then shows them all.
            if (shown >= func_146232_i() || age >= 200) break;
            // The fade is linear here: age 190 gives alpha 127, while Minecraft squares the fade
            // factor and scales it by chat opacity.
            int alpha = Math.max(0, Math.min(255, (int) (255 * (1.0D - age / 200.0D) * 10.0D)));
            if (alpha > 3) field_146247_f.field_71466_p.func_78261_a(line.func_151461_a().func_150260_c(), 0, -shown * 9 - 8, 0xFFFFFF + (alpha << 24));
            shown++;
        }
    }

    /** printChatMessage */
    public void func_146227_a(IChatComponent component) { func_146234_a(component, 0); }

    /** printChatMessageWithOptionalDeletion: the ingame GUI's update counter is the host world's time */
    public void func_146234_a(IChatComponent component, int id) {
        func_146237_a(component, id, (int) field_146247_f.field_71441_e.func_82737_E(), false);
    }

    /** setChatLine */
    private void func_146237_a(IChatComponent component, int id, int updateCounter, boolean refresh) {
        if (id != 0) func_146242_c(id);
        FontRenderer font = field_146247_f.field_71466_p;
        String line = "";
        for (String word : component.func_150260_c().split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && font.func_78256_a(next) > func_146228_f()) {
                field_146253_i.add(0, new ChatLine(updateCounter, new ChatComponentText(line), id));
                next = word;
            }
            line = next;
        }
        field_146253_i.add(0, new ChatLine(updateCounter, new ChatComponentText(line), id));
        while (field_146253_i.size() > 100) field_146253_i.remove(field_146253_i.size() - 1);
        if (!refresh) {
            field_146252_h.add(0, new ChatLine(updateCounter, component, id));
            while (field_146252_h.size() > 100) field_146252_h.remove(field_146252_h.size() - 1);
        }
    }

    /** deleteChatLine */
    public void func_146242_c(int id) {
        for (List<ChatLine> lines : java.util.Arrays.asList(field_146253_i, field_146252_h)) {
            for (Iterator<ChatLine> it = lines.iterator(); it.hasNext();) if (it.next().func_74539_c() == id) it.remove();
        }
    }

    /** getChatWidth: the default 320 pixels */
    public int func_146228_f() { return 320; }

    /** getLineCount: the default 10 lines when closed */
    public int func_146232_i() { return 10; }
}
