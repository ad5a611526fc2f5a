/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.command;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.ChatComponentText;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;

/** The server's command manager: registers commands and runs a typed line as a sender. */
public class CommandHandler {
    private final Map<String, ICommand> commands = new LinkedHashMap<String, ICommand>();

    /** registerCommand */
    public ICommand func_71560_a(ICommand command) {
        commands.put(command.func_71517_b(), command);
        List aliases = command.func_71514_a();
        if (aliases != null) for (Object a : aliases) if (!commands.containsKey(a)) commands.put((String) a, command);
        return command;
    }

    /** getCommands */
    public Map func_71555_a() { return commands; }

    /** executeCommand */
    public int func_71556_a(ICommandSender sender, String line) {
        String trimmed = line.trim();
        if (trimmed.startsWith("/")) trimmed = trimmed.substring(1);
        // Player selectors such as @a are not expanded here; the game runs the command once for
        // each player a selector matches.
        String[] parts = trimmed.split(" ");
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        ICommand command = commands.get(parts[0]);
        if (command == null) {
            sender.func_145747_a(new ChatComponentText("Unknown command. Try /help for a list of commands"));
            return 0;
        }
        if (!command.func_71519_b(sender)) {
            sender.func_145747_a(new ChatComponentText("You do not have permission to use this command."));
            return 0;
        }
        CommandEvent event = new CommandEvent(command, sender, args);
        if (MinecraftForge.EVENT_BUS.post(event)) return 0;
        try {
            command.func_71515_b(sender, event.parameters);
            return 1;
        } catch (CommandException e) {
            // The message key is sent untranslated and its arguments are dropped.
            sender.func_145747_a(new ChatComponentText("\u00a7c" + e.getMessage()));
            return 0;
        }
    }
}
