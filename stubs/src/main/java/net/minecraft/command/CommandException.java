/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.command;

public class CommandException extends RuntimeException {
    /**
     * The format arguments are dropped, unlike Minecraft, which keeps them.
     */
    public CommandException(String message, Object... args) { super(message); }
}
