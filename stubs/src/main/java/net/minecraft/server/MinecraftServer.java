/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.server;


import net.minecraft.command.CommandHandler;
import net.minecraft.server.management.ServerConfigurationManager;
import net.minecraft.world.WorldServer;

public class MinecraftServer {
    private static MinecraftServer instance;
    private final ServerConfigurationManager configurationManager = new ServerConfigurationManager();
    private final CommandHandler commandManager = new CommandHandler();
    public final WorldServer[] field_71305_c;

    public MinecraftServer(WorldServer world) {
        this.field_71305_c = new WorldServer[] { world };
        instance = this;
        // Only the kill command is registered; Minecraft registers many.
        commandManager.func_71560_a(new net.minecraft.command.CommandKill());
    }

    /** getServer */
    public static MinecraftServer func_71276_C() { return instance; }

    /** getConfigurationManager */
    public ServerConfigurationManager func_71203_ab() { return configurationManager; }

    /** getCommandManager */
    public CommandHandler func_71187_D() { return commandManager; }

    /** func_152344_a: runs the task on the server thread; the host has one thread, so now. */
    public void func_152344_a(Runnable task) { task.run(); }
}
