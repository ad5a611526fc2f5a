/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.command;

import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public interface ICommandSender {
    /** getCommandSenderName */
    String func_70005_c_();
    /** addChatMessage */
    void func_145747_a(IChatComponent message);
    /** getEntityWorld */
    World func_130014_f_();
}
