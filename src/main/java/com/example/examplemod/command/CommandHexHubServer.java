/*
 * Runs a chat command with two actions: reload re-reads the server feed through HexHubServerFeed
 * and broadcasts it, and path reports the absolute location of the feed's config file.
 */
package com.example.examplemod.command;

import com.example.examplemod.server.HexHubServerFeed;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.ChatComponentText;

/**
 * {@code /hexhubserver reload|path}
 *
 * Lets operators reload and resync the server feed, or show where its
 * config file lives.
 */
public class CommandHexHubServer extends CommandBase {
    @Override
    public String func_71517_b() {
        return "hexhubserver";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/hexhubserver <reload|path>";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // With no arguments the action defaults to path, so a bare command shows the file location
        // rather than the usage line.
        String action = args != null && args.length > 0 ? args[0] : "path";

        if ("reload".equalsIgnoreCase(action)) {
            boolean ok = HexHubServerFeed.reload();
            // The broadcast runs only when reload returned true; on failure the feed's status text
            // is sent instead.
            if (ok) HexHubServerFeed.broadcast();
            sender.func_145747_a(new ChatComponentText(ok
                    ? "§a[HexHub] Reloaded and synced the server feed."
                    : "§c[HexHub] Reload failed: " + HexHubServerFeed.getStatusText()));
            return;
        }

        if ("path".equalsIgnoreCase(action)) {
            sender.func_145747_a(new ChatComponentText("§b[HexHub] Server feed: §f"
                    + HexHubServerFeed.getConfigFile().getAbsolutePath()));
            return;
        }

        sender.func_145747_a(new ChatComponentText("§cUsage: " + func_71518_a(sender)));
    }
}
