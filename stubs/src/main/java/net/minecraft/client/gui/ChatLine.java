/** Stand-in for the Minecraft 1.7.10 client: one line of the chat box. */
package net.minecraft.client.gui;

import net.minecraft.util.IChatComponent;

public class ChatLine {
    private final int updateCounterCreated;
    private final IChatComponent lineString;
    private final int chatLineID;

    public ChatLine(int updateCounter, IChatComponent line, int id) {
        updateCounterCreated = updateCounter;
        lineString = line;
        chatLineID = id;
    }

    /** getChatComponent */
    public IChatComponent func_151461_a() { return lineString; }

    /** getUpdatedCounter */
    public int func_74540_b() { return updateCounterCreated; }

    /** getChatLineID */
    public int func_74539_c() { return chatLineID; }
}
