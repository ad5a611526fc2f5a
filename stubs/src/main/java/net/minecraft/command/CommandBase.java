/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.command;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public abstract class CommandBase implements ICommand {
    /** getRequiredPermissionLevel */
    public int func_82362_a() { return 4; }

    public List func_71514_a() { return null; }

    /** The host's player is an operator: any level is allowed. */
    public boolean func_71519_b(ICommandSender sender) { return true; }

    public List func_71516_a(ICommandSender sender, String[] args) { return null; }

    /** getListOfStringsMatchingLastWord */
    public static List func_71530_a(String[] args, String... options) {
        String last = args[args.length - 1].toLowerCase();
        List<String> out = new ArrayList<String>();
        for (String o : options) if (o.toLowerCase().startsWith(last)) out.add(o);
        return out;
    }

    /** getPlayer */
    public static EntityPlayerMP func_82359_c(ICommandSender sender, String name) {
        // Selectors such as @p are not resolved here, unlike Minecraft's getPlayer.
        EntityPlayerMP p = MinecraftServer.func_71276_C() == null ? null : MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(name);
        if (p == null) throw new PlayerNotFoundException();
        return p;
    }

    public int compareTo(Object o) { return func_71517_b().compareTo(((ICommand) o).func_71517_b()); }
}
