/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.command;

public class PlayerNotFoundException extends CommandException {
    public PlayerNotFoundException() { super("commands.generic.player.notFound"); }
}
