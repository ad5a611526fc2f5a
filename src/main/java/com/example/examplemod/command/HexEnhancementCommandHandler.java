/*
 * Handles the text arguments of an enhancement chat command for the player's held item, and offers
 * tab completions for it. process drops an optional leading "enhance" word, normalizes the first
 * argument and picks one branch by that action word. Each branch asks HexEquipmentEnhancement to
 * read or change the held ItemStack, and every branch that changes the stack then calls sync
 * before sending chat feedback. tabOptions uses the same stripPrefix and normalize helpers, so
 * completions match the positions that process reads.
 */
package com.example.examplemod.command;

import com.example.examplemod.server.HexEnhancementResult;
import com.example.examplemod.server.HexEquipmentEnhancement;

import java.util.Locale;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

public final class HexEnhancementCommandHandler {

    private HexEnhancementCommandHandler() {
    }

    /**
     * Actions are matched after normalize, so " LIST " and "List" both reach the list branch; an
     * unknown action or no arguments at all ends in usage.
     */
    public static void process(EntityPlayerMP player, String[] rawArgs) {
        String[] args = stripPrefix(rawArgs);
        if (args.length == 0) {
            usage(player);
            return;
        }

        // Only args[0] and, for the type check, args[1] are normalized; the values passed to
        // parseInt, parseDouble and setType are the raw strings.
        String action = normalize(args[0]);
        if ("list".equals(action)) {
            player.func_145747_a(text("§6[Enhance] §fCategories and caps:"));
            player.func_145747_a(text("§7- Weapons: §e+" + HexEquipmentEnhancement.maxForType("weapon")));
            player.func_145747_a(text("§7- Armor: §e+" + HexEquipmentEnhancement.maxForType("armor")));
            player.func_145747_a(text("§7- Accessories: §e+" + HexEquipmentEnhancement.maxForType("accessory")));
            player.func_145747_a(text("§8Craft the target with two unenhanced (+0) copies of the same base item."));
            player.func_145747_a(text("§8Rarity/custom NBT do not need to match."));
            return;
        }

        // The list branch above runs before this check, so it works with an empty hand; every
        // action below needs a held stack.
        ItemStack held = player.func_70694_bm();
        if (held == null) {
            player.func_145747_a(text("§c[Enhance] Hold an item first."));
            return;
        }

        if ("info".equals(action) || "check".equals(action)) {
            info(player, held);
            return;
        }
        if ("chance".equals(action)) {
            player.func_145747_a(text("§6[Enhance] §fNext attempt chance: §e"
                    + format(HexEquipmentEnhancement.getSuccessChancePercent(held)) + "%"));
            return;
        }
        if ("type".equals(action)) {
            if (args.length < 2) {
                player.func_145747_a(text("§e/hex enhance type <weapon|armor|accessory|auto>"));
                return;
            }
            // Both "auto" and "clear" remove the override; the reply then shows the type the item
            // falls back to on its own.
            if ("auto".equals(normalize(args[1])) || "clear".equals(normalize(args[1]))) {
                HexEquipmentEnhancement.clearType(held);
                sync(player);
                player.func_145747_a(text("§a[Enhance] Cleared the type override. Detected: §f"
                        + HexEquipmentEnhancement.getType(held)));
                return;
            }
            // setType gets the unnormalized argument, and a false return means the word was not
            // accepted as a type.
            if (!HexEquipmentEnhancement.setType(held, args[1])) {
                player.func_145747_a(text("§c[Enhance] Use weapon, armor, accessory, or auto."));
                return;
            }
            sync(player);
            player.func_145747_a(text("§a[Enhance] Type set to §f" + HexEquipmentEnhancement.getType(held) + "§a."));
            return;
        }
        if ("apply".equals(action) || "set".equals(action)) {
            if (args.length < 2) {
                player.func_145747_a(text("§e/hex enhance apply <level>"));
                return;
            }
            int level;
            try {
                level = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                player.func_145747_a(text("§c[Enhance] Level must be a whole number."));
                return;
            }
            // A false return is reported as an unclassified item; on success the reply reads the
            // level back from the stack rather than echoing the number that was typed.
            if (!HexEquipmentEnhancement.setLevel(held, level)) {
                player.func_145747_a(text("§c[Enhance] This item is not classified as weapon, armor, or accessory."));
                return;
            }
            sync(player);
            player.func_145747_a(text("§a[Enhance] Set held item to §e+" + HexEquipmentEnhancement.getLevel(held) + "§a."));
            return;
        }
        if ("add".equals(action)) {
            if (args.length < 2) {
                player.func_145747_a(text("§e/hex enhance add <levels>"));
                return;
            }
            int amount;
            try {
                amount = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                player.func_145747_a(text("§c[Enhance] Amount must be a whole number."));
                return;
            }
            // amount is passed through with its sign as typed, so a negative number is handed to
            // addLevels unchanged.
            if (!HexEquipmentEnhancement.addLevels(held, amount)) {
                player.func_145747_a(text("§c[Enhance] This item is not eligible."));
                return;
            }
            sync(player);
            player.func_145747_a(text("§a[Enhance] Held item is now §e+" + HexEquipmentEnhancement.getLevel(held) + "§a."));
            return;
        }
        if ("remove".equals(action) || "clear".equals(action)) {
            HexEquipmentEnhancement.removeEnhancement(held);
            sync(player);
            player.func_145747_a(text("§a[Enhance] Removed the enhancement level and type override."));
            return;
        }
        if ("attempt".equals(action)) {
            // NaN marks "no chance given" and selects the two-argument attempt overload; typing
            // the literal "NaN" parses to NaN and also falls back to it.
            double chance = Double.NaN;
            if (args.length >= 2) {
                try {
                    chance = parsePercent(args[1]);
                } catch (NumberFormatException e) {
                    player.func_145747_a(text("§c[Enhance] Invalid chance: §f" + args[1]));
                    return;
                }
            }
            HexEnhancementResult result = Double.isNaN(chance)
                    ? HexEquipmentEnhancement.attempt(player, held)
                    : HexEquipmentEnhancement.attempt(player, held, chance);
            // sync runs before the result is inspected, so it also runs when wasAttempted is
            // false.
            sync(player);
            if (!result.wasAttempted()) {
                player.func_145747_a(text("§c[Enhance] This item cannot be enhanced further."));
            } else if (result.isSuccess()) {
                player.func_145747_a(text("§a[Enhance] Success: §f+" + result.getOldLevel()
                        + " §7→ §e+" + result.getNewLevel() + " §8("
                        + format(result.getChancePercent()) + "%)"));
            } else {
                player.func_145747_a(text("§c[Enhance] Failed; item remains §f+" + result.getOldLevel()
                        + " §8(" + format(result.getChancePercent()) + "%)"));
            }
            return;
        }
        usage(player);
    }

    /**
     * Completions are offered only for the action word (first position) and for the type word
     * after "type"; null is returned for every other position. The aliases check, set and clear
     * are accepted by process but not listed here.
     */
    public static String[] tabOptions(String[] rawArgs) {
        String[] args = stripPrefix(rawArgs);
        if (args.length == 1) {
            return new String[] {"info", "chance", "apply", "add", "attempt", "type", "remove", "list"};
        }
        if (args.length == 2 && "type".equals(normalize(args[0]))) {
            return new String[] {"weapon", "armor", "accessory", "auto"};
        }
        return null;
    }

    private static void info(EntityPlayerMP player, ItemStack held) {
        String type = HexEquipmentEnhancement.getType(held);
        String detected = HexEquipmentEnhancement.getDetectedType(held);
        int level = HexEquipmentEnhancement.getLevel(held);
        int max = HexEquipmentEnhancement.getMaxLevel(held);
        // An empty type string is shown as "not eligible", and an empty detected type as "none".
        player.func_145747_a(text("§6[Enhance] §fType: §e" + (type.length() == 0 ? "not eligible" : type)));
        player.func_145747_a(text("§6[Enhance] §fDetected type: §7" + (detected.length() == 0 ? "none" : detected)));
        player.func_145747_a(text("§6[Enhance] §fLevel: §e+" + level + " §7/ §e+" + max));
        player.func_145747_a(text("§6[Enhance] §fRolled-stat bonus: §a+"
                + format(HexEquipmentEnhancement.getRolledStatBonusPercent(held)) + "% §8("
                + HexEquipmentEnhancement.getRolledStatCount(held) + " eligible rolls)"));
        // A next-chance line appears only below the cap. The "maximum reached" line needs a
        // positive cap, so an item with cap 0 at level 0 gets neither line.
        if (level < max) {
            player.func_145747_a(text("§6[Enhance] §fNext chance: §e"
                    + format(HexEquipmentEnhancement.getSuccessChancePercent(held)) + "%"));
        } else if (max > 0) {
            player.func_145747_a(text("§6[Enhance] §aMaximum level reached."));
        }
    }

    private static void usage(EntityPlayerMP player) {
        player.func_145747_a(text("§e/hex enhance info"));
        player.func_145747_a(text("§e/hex enhance chance"));
        player.func_145747_a(text("§e/hex enhance apply <level>"));
        player.func_145747_a(text("§e/hex enhance add <levels>"));
        player.func_145747_a(text("§e/hex enhance attempt [chance%]"));
        player.func_145747_a(text("§e/hex enhance type <weapon|armor|accessory|auto>"));
        player.func_145747_a(text("§e/hex enhance remove"));
        player.func_145747_a(text("§7Normal players enhance a target with two unenhanced (+0) copies in a 3x3 crafting table."));
    }

    /**
     * A leading "enhance" or "enhancement" is dropped so the same handler accepts arguments with
     * or without that word; for example ["enhance","add","2"] becomes ["add","2"]. A null or empty
     * array becomes an empty array, which process answers with usage.
     */
    private static String[] stripPrefix(String[] args) {
        if (args == null || args.length == 0) {
            return new String[0];
        }
        if (!"enhance".equals(normalize(args[0])) && !"enhancement".equals(normalize(args[0]))) {
            return args;
        }
        String[] out = new String[args.length - 1];
        System.arraycopy(args, 1, out, 0, out.length);
        return out;
    }

    /**
     * One trailing percent sign is removed before parsing, so "37.5%" and "37.5" both give 37.5;
     * an empty or null input makes parseDouble throw NumberFormatException.
     */
    private static double parsePercent(String raw) {
        String value = raw == null ? "" : raw.trim();
        if (value.endsWith("%")) value = value.substring(0, value.length() - 1);
        return Double.parseDouble(value);
    }

    /**
     * Trims, lowercases with Locale.ROOT so the result does not depend on the server locale, and
     * turns hyphens and spaces into underscores; null becomes "".
     */
    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
    }

    /**
     * Values within 0.00001 of a whole number print without decimals (50.0 gives "50"). Other
     * values are rounded to two places and trailing zeros are trimmed: 12.5 gives "12.50", then
     * "12.5".
     */
    private static String format(double value) {
        if (Math.abs(value - Math.rint(value)) < 0.00001D) return String.valueOf((int) Math.rint(value));
        // Locale.ROOT keeps '.' as the decimal point, which the trimming below relies on.
        String text = String.format(Locale.ROOT, "%.2f", value);
        while (text.endsWith("0")) text = text.substring(0, text.length() - 1);
        // This covers cases such as 10.001, which formats as "10.00", trims to "10." and ends as
        // "10".
        if (text.endsWith(".")) text = text.substring(0, text.length() - 1);
        return text;
    }

    private static ChatComponentText text(String value) {
        return new ChatComponentText(value);
    }

    /**
     * Both calls run after each branch that changes the held stack, and after every attempt.
     */
    private static void sync(EntityPlayerMP player) {
        player.field_71071_by.func_70296_d();
        player.field_71069_bz.func_75142_b();
    }
}
