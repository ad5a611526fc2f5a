/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraftforge.client;

import net.minecraft.command.CommandHandler;

public class ClientCommandHandler extends CommandHandler {
    public static final ClientCommandHandler instance = new ClientCommandHandler();
}
