/*
 * Maps the optional first argument to a numeric mode and passes it, with the calling server-side
 * player, to HexHubNet.openFor. Non-player senders get PlayerNotFoundException. Matching ignores
 * case, and several synonyms select each mode; an unrecognised word or no argument leaves mode 0.
 */
package com.example.examplemod.command;

import com.example.examplemod.network.HexHubNet;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.entity.player.EntityPlayerMP;

public class CommandHexHub extends CommandBase {
    public String func_71517_b() { return "hexhub"; }
    public String func_71518_a(ICommandSender sender) { return "/hexhub [normal|client|server]"; }
    public int func_82362_a() { return 0; }
    /**
     * Returns true for any sender, so the player check in the method below is the only gate here.
     */
    public boolean func_71519_b(ICommandSender sender) { return true; }
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) { throw new PlayerNotFoundException(); }
        EntityPlayerMP player = (EntityPlayerMP) sender;
        // 0 = normal, 1 = client, 2 = server
        int mode = 0;
        if (args != null && args.length > 0) {
            String raw = args[0];
            if ("client".equalsIgnoreCase(raw) || "custom".equalsIgnoreCase(raw) || "local".equalsIgnoreCase(raw)) mode = 1;
            else if ("server".equalsIgnoreCase(raw) || "shared".equalsIgnoreCase(raw)) mode = 2;
            else if ("normal".equalsIgnoreCase(raw) || "default".equalsIgnoreCase(raw) || "official".equalsIgnoreCase(raw)) mode = 0;
        }
        HexHubNet.openFor(player, mode);
    }
}
