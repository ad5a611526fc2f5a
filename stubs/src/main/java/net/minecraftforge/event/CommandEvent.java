/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraftforge.event;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;

public class CommandEvent extends Event {
    public final ICommand command;
    public final ICommandSender sender;
    public String[] parameters;

    public CommandEvent(ICommand command, ICommandSender sender, String[] parameters) {
        this.command = command;
        this.sender = sender;
        this.parameters = parameters;
    }

    @Override public boolean isCancelable() { return true; }
}
