/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.util;

public interface IChatComponent {
    /** getUnformattedText */
    String func_150260_c();
}
