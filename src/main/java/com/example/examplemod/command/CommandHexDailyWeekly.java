/*
 * Turns the first argument into a view through HexDailyWeeklyAPI.parseView, using overview when
 * there is no argument. It then asks DailyWeeklyService.openFor to show that view to the calling
 * server-side player, and tells the player in chat when openFor returns false.
 */
package com.example.examplemod.command;

import com.example.examplemod.api.HexDailyWeeklyAPI;
import com.example.examplemod.dailyweekly.DailyWeeklyService;

import java.util.Arrays;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

/**
 * Player-facing command that opens the native Daily/Weekly GUI.
 *
 * Main name is /hexquests with /dailyweekly as an alias. The command is allowed
 * for every player.
 */
public final class CommandHexDailyWeekly extends CommandBase {
    public String func_71517_b() { return "hexquests"; }
    public String func_71518_a(ICommandSender sender) { return "/hexquests [overview|daily|weekly]"; }
    public List func_71514_a() { return Arrays.asList("dailyweekly", "dwqgui", "ptsgui"); }
    public int func_82362_a() { return 0; }
    public boolean func_71519_b(ICommandSender sender) { return true; }

    public void func_71515_b(ICommandSender sender, String[] args) {
        // Console and other non-player senders are refused here with an exception, even though any
        // sender passes the check above.
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        EntityPlayerMP player = (EntityPlayerMP) sender;
        // Null or empty args fall back to overview, and words after the first are ignored.
        String raw = args != null && args.length > 0 ? args[0] : "overview";
        if (!DailyWeeklyService.openFor(player, HexDailyWeeklyAPI.parseView(raw))) {
            player.func_145747_a(new ChatComponentText("\u00a7c[Daily/Weekly] Native GUI packet could not be sent."));
        }
    }
}
