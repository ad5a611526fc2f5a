/** Stand-in for Minecraft 1.7.10: vanilla /kill, which the server's command manager has beside the mods' commands. */
package net.minecraft.command;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.DamageSource;

public class CommandKill extends CommandBase {
    public String func_71517_b() { return "kill"; }

    public String func_71518_a(ICommandSender sender) { return "commands.kill.usage"; }

    public int func_82362_a() { return 0; }

    /** The sender takes Float.MAX_VALUE out-of-world damage, as vanilla does. */
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        ((EntityPlayerMP) sender).func_70097_a(DamageSource.field_76380_i, Float.MAX_VALUE);
        // This is plain text, whereas vanilla sends a translated success message.
        sender.func_145747_a(new ChatComponentText("Ouch. That looks like it hurt."));
    }
}
