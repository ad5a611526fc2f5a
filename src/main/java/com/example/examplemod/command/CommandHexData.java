/*
 * Turns one action word and an optional player name into calls to HexPlayerDataOrganizer,
 * HexPlayerDataCleanupHandler and HexMasterData, then reports their counts in chat. The target is
 * resolved before the action is examined, so a bad player name, or a console sender with no name,
 * stops the command even for an unknown action. Some actions chain helpers: masters organizes
 * master keys before trimming portrait caches, and clean organizes before cleaning. In both, keys
 * are moved into their sections before the second step runs. An unrecognised action falls through
 * to the usage text.
 */
package com.example.examplemod.command;

import com.example.examplemod.server.HexMasterData;
import com.example.examplemod.server.HexPlayerDataCleanupHandler;
import com.example.examplemod.server.HexPlayerDataOrganizer;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;

/**
 * Player data hygiene command.
 *
 * <p>{@code /hexdata scan [player]} reports legacy and organized Hex keys on
 * the player. {@code /hexdata organize [player]} moves legacy Hex keys into
 * their categorized compounds.</p>
 */
public class CommandHexData extends CommandBase {
    @Override
    public String func_71517_b() { return "hexdata"; }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/hexdata scan|organize|mastermigrate|clean|runtime|sockets|masters [player]";
    }

    @Override
    public int func_82362_a() { return 2; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) throws CommandException {
        // Lowercasing makes action words case-insensitive. With no arguments the action is scan,
        // so a bare /hexdata reports on the sender.
        String action = args.length > 0 && args[0] != null ? args[0].toLowerCase() : "scan";
        // The player name is read only from the second argument, so a name cannot be given without
        // an action word in front of it.
        EntityPlayer target = getTarget(sender, args.length >= 2 ? args[1] : null);
        // Null means getTarget has already sent the console its message.
        if (target == null) return;

        if ("scan".equals(action) || "status".equals(action)) {
            sendScan(sender, target);
            return;
        }
        if ("organize".equals(action) || "migrate".equals(action) || "move".equals(action)) {
            // organize reports runtime and persistent counts separately, along with the sum from
            // total().
            HexPlayerDataOrganizer.Result result = HexPlayerDataOrganizer.organize(target);
            sender.func_145747_a(new ChatComponentText("§d[HexData] §aOrganized §e" + result.total()
                    + " §aHex NBT entries for §f" + target.func_70005_c_() + "§a."
                    + " §7runtime=§e" + result.runtime + " §7persistent=§e" + result.persistent));
            sender.func_145747_a(new ChatComponentText("§7Sections: §f" + result.sectionSummary()));
            sender.func_145747_a(new ChatComponentText("§7New layout: §fEntityData.HexColorText.<section> §7and §fPlayerPersisted.HexColorText.<section>§7."));
            return;
        }
        // These three words work only on master and God-form data; the plain organize branch above
        // is a separate pass.
        if ("mastermigrate".equals(action) || "masterkeys".equals(action) || "godforms".equals(action)) {
            HexPlayerDataOrganizer.Result result = HexPlayerDataOrganizer.organizeMasters(target);
            sender.func_145747_a(new ChatComponentText("§d[HexData] §aOrganized §e" + result.total()
                    + " §amaster/God-form NBT entries for §f" + target.func_70005_c_() + "§a."));
            sender.func_145747_a(new ChatComponentText("§7Sections: §f" + result.sectionSummary()));
            sender.func_145747_a(new ChatComponentText("§7Legacy flat script reads now route into §fPlayerPersisted.HexColorText.Masters.<bucket>[/<master>]§7."));
            return;
        }
        if ("runtime".equals(action)) {
            // Only transient keys are removed here; persistent data is left to the other actions.
            int removed = HexPlayerDataCleanupHandler.cleanupTransientEntityData(target);
            sender.func_145747_a(new ChatComponentText("§d[HexData] §7Removed §e" + removed
                    + " §7runtime key(s) from §f" + target.func_70005_c_() + "§7."));
            return;
        }
        if ("sockets".equals(action) || "socketstacks".equals(action)) {
            int trimmed = HexPlayerDataCleanupHandler.trimSocketGemStacks(target);
            sender.func_145747_a(new ChatComponentText("§d[HexData] §7Trimmed §e" + trimmed
                    + " §7socket GemStack entries for §f" + target.func_70005_c_() + "§7."));
            return;
        }
        if ("masters".equals(action) || "portraits".equals(action)) {
            // Master keys are organized first so that the portrait trim works on the organized
            // layout, and the message reports both counts.
            HexPlayerDataOrganizer.Result organized = HexPlayerDataOrganizer.organizeMasters(target);
            int portraits = HexMasterData.trimPortraitSnapshots(target);
            sender.func_145747_a(new ChatComponentText("§d[HexData] §7Organized §e" + organized.total()
                    + " §7master key(s) and trimmed §e" + portraits
                    + " §7HexMaster portrait cache(s) for §f" + target.func_70005_c_() + "§7."));
            return;
        }
        if ("clean".equals(action) || "cleanup".equals(action) || "trim".equals(action)) {
            // Organizing runs before cleanupPlayer, so legacy keys are moved before cleanup counts
            // and removes entries.
            HexPlayerDataOrganizer.Result organized = HexPlayerDataOrganizer.organize(target);
            int cleaned = HexPlayerDataCleanupHandler.cleanupPlayer(target);
            sender.func_145747_a(new ChatComponentText("§d[HexData] §aOrganized §e" + organized.total()
                    + " §aand cleaned §e" + cleaned + " §aHex NBT entries for §f" + target.func_70005_c_() + "§a."));
            return;
        }
        sendUsage(sender);
    }

    /**
     * A non-empty name takes precedence over the sender. A console sender with no name gets a chat
     * message and null rather than an exception.
     */
    private EntityPlayer getTarget(ICommandSender sender, String name) throws CommandException {
        if (name != null && name.length() > 0) {
            return func_82359_c(sender, name);
        }
        if (sender instanceof EntityPlayer) {
            return (EntityPlayer) sender;
        }
        sender.func_145747_a(new ChatComponentText("§c[HexData] Console must specify a player."));
        return null;
    }

    /**
     * Only reads data: scan counts legacy and organized keys without moving them, and masters is
     * the size of the master id list.
     */
    private void sendScan(ICommandSender sender, EntityPlayer target) {
        HexPlayerDataOrganizer.Scan scan = HexPlayerDataOrganizer.scan(target);
        int masters = HexMasterData.listMasterIds(target).size();
        sender.func_145747_a(new ChatComponentText("§d[HexData] §f" + target.func_70005_c_()
                + " §7legacyRuntime=§e" + scan.legacyRuntime
                + " §7legacyPersistent=§e" + scan.legacyPersistent
                + " §7organizedRuntime=§a" + scan.organizedRuntime
                + " §7organizedPersistent=§a" + scan.organizedPersistent
                + " §7masters=§e" + masters));
        // A non-zero legacy total is the case where the organize action has something to move, so
        // only then is it suggested.
        if (scan.legacyTotal() > 0) {
            sender.func_145747_a(new ChatComponentText("§7Use §f/hexdata organize " + target.func_70005_c_()
                    + " §7to move legacy Hex keys into categorized compounds."));
        } else {
            sender.func_145747_a(new ChatComponentText("§a[HexData] No movable legacy Hex keys were found."));
        }
        sender.func_145747_a(new ChatComponentText("§7DWQ_* keys are intentionally excluded from this pass."));
    }

    private static void sendUsage(ICommandSender sender) {
        sender.func_145747_a(new ChatComponentText("§d[HexData] §7Usage: §f/hexdata scan|organize [player]"));
        sender.func_145747_a(new ChatComponentText("§7Other: §f/hexdata mastermigrate|clean|runtime|sockets|masters [player]"));
    }
}
