/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.util;

public class ChatComponentText implements IChatComponent {
    private final String text;

    public ChatComponentText(String text) { this.text = text == null ? "" : text; }

    @Override public String func_150260_c() { return text; }
    @Override public String toString() { return text; }
}
