/*
 * Handles a player-only chat command that edits the item the player is holding. The entry method
 * first checks for two special first words: survival starts a run through HexSurvivalManager, and
 * enhance or enhancement is passed on to HexEnhancementCommandHandler. It then drops an optional
 * attribute prefix, so both command shapes share one path. The remaining subcommand prints
 * reference text, manages requirements, or applies, removes or inspects Headhunter and Spirit
 * Hunter values through HexHunterAttributes. Edits to the held stack are followed by sync, and tab
 * completion follows the same prefix and subcommand rules to suggest the next word.
 */
package com.example.examplemod.command;

import com.example.examplemod.server.HexHunterAttributes;
import com.example.examplemod.survival.HexSurvivalManager;
import com.example.examplemod.survival.SurvivalRun;
import com.example.examplemod.survival.SurvivalState;
import com.example.examplemod.survival.SurvivalType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

public final class CommandHexHunter extends CommandBase {
    @Override
    public String func_71517_b() {
        return "hex";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/hex attribute <apply|requirement|list|remove> ...";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public List func_71514_a() {
        return Arrays.asList("hexhunter", "hexattr", "hunterattr");
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] rawArgs) {
        // Senders that are not players are turned away before any argument is read, because each
        // action works on the sender's own held item, inventory or survival run.
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(text("§c[Hex] This command must be run by a player."));
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender;

        // This test reads rawArgs before the prefix is stripped, so survival counts only as the
        // first word; "attribute survival" falls through to usage instead.
        if (rawArgs != null && rawArgs.length > 0 && "survival".equals(normalize(rawArgs[0]))) {
            SurvivalRun run = HexSurvivalManager.INSTANCE.createRun();
            run.addPlayer(player.func_110124_au().toString(), player.func_70005_c_());
            // The optional second word sets the survival type, but only while the run is still in
            // the LOBBY state.
            if (rawArgs.length > 1 && run.getState() == SurvivalState.LOBBY) run.setSurvivalType(SurvivalType.fromString(rawArgs[1]));
            // start receives the current server tick, and a false result is reported as a run
            // already in progress.
            boolean started = run.start(HexSurvivalManager.INSTANCE.getServerTick());
            player.func_145747_a(text(started ? "§b[Hex Survival] §aRun " + run.getRunId() + " started: " + run.getSurvivalType() : "§c[Hex Survival] A run is already in progress."));
            return;
        }

        // Support both command shapes:
        //   /hex attribute apply headhunter 8
        //   /hex apply headhunter 8
        // "enhance" subcommands are handed off to the enhancement handler.
        if (rawArgs != null && rawArgs.length > 0
                && ("enhance".equals(normalize(rawArgs[0]))
                || "enhancement".equals(normalize(rawArgs[0])))) {
            // The handler receives the unstripped arguments, with the enhance word still at index
            // 0.
            HexEnhancementCommandHandler.process(player, rawArgs);
            return;
        }

        // Only the first word is checked, so "attribute attribute list" keeps one prefix, reaches
        // the held-item check, and ends in usage.
        String[] args = stripAttributePrefix(rawArgs);

        if (args.length == 0) {
            usage(player);
            return;
        }

        String sub = normalize(args[0]);

        if ("list".equals(sub)) {
            showAttributeList(player);
            return;
        }

        if ("requirement".equals(sub)
                || "requirements".equals(sub)
                || "req".equals(sub)) {
            handleRequirement(player, args);
            return;
        }

        // list and the requirement branch return before this check because they do their own
        // held-item handling, and requirement list works with an empty hand.
        ItemStack held = player.func_70694_bm();
        if (held == null) {
            player.func_145747_a(text("§c[Hex] Hold the item you want to edit."));
            return;
        }

        if ("info".equals(sub) || "inspect".equals(sub) || "check".equals(sub)) {
            showInfo(player, held);
        } else if ("apply".equals(sub) || "set".equals(sub)) {
            handleApply(player, held, args);
        } else if ("remove".equals(sub) || "clear".equals(sub)) {
            handleRemove(player, held, args);
        } else {
            usage(player);
        }
    }

    private static void handleApply(EntityPlayerMP player, ItemStack held, String[] args) {
        // args[0] is the subcommand, so an attribute name and a value are needed after it; "apply
        // headhunter 8" has length 3.
        if (args.length < 3) {
            player.func_145747_a(text("§e/hex attribute apply <headhunter|spirithunter> <bossDamage%>"));
            return;
        }

        // An empty result means the name is unknown; any other result that is not hex.Headhunter
        // goes to the Spirit Hunter branch below.
        String attribute = HexHunterAttributes.normalizeAttribute(args[1]);
        if (attribute.length() == 0) {
            player.func_145747_a(text("§c[Hex] Unknown attribute. Use headhunter or spirithunter."));
            return;
        }

        double bossDamagePct;
        try {
            bossDamagePct = parsePercent(args[2]);
        } catch (NumberFormatException e) {
            player.func_145747_a(text("§c[Hex] Invalid percentage: §f" + args[2]));
            return;
        }

        // The bounds are inclusive: -95 and 10000 pass, while -95.01 or 10000.5 are refused before
        // the item is touched.
        if (bossDamagePct < -95.0 || bossDamagePct > 10000.0) {
            player.func_145747_a(text("§c[Hex] Value must be from "
                    + trim(-95.0) + "% to " + trim(10000.0) + "% ."));
            return;
        }

        boolean ok;
        if ("hex.Headhunter".equals(attribute)) {
            ok = HexHunterAttributes.setHeadhunter(held, bossDamagePct);
            if (ok) {
                sync(player);
                // The tradeoff value is negated before display, so the strength part shows the
                // opposite sign of what the calculation returns.
                double str = -HexHunterAttributes.calculateHeadhunterStrengthTradeoffPct(bossDamagePct);
                player.func_145747_a(text("§a[Hex] Applied §f" + signed(bossDamagePct)
                        + " " + signed(str) + " §cHeadhunter§a to the held item."));
            } else {
                player.func_145747_a(text("§c[Hex] Could not apply Headhunter."));
            }
        } else {
            ok = HexHunterAttributes.setSpiritHunter(held, bossDamagePct);
            if (ok) {
                sync(player);
                player.func_145747_a(text("§a[Hex] Applied §f" + signed(bossDamagePct)
                        + " §bSpirit Hunter§a to the held item."));
            } else {
                player.func_145747_a(text("§c[Hex] Could not apply Spirit Hunter."));
            }
        }
    }

    private static void handleRemove(EntityPlayerMP player, ItemStack held, String[] args) {
        if (args.length < 2) {
            player.func_145747_a(text("§e/hex attribute remove <headhunter|spirithunter|all>"));
            return;
        }

        // all and both are tested before normalizeAttribute because they are not attribute names
        // and would otherwise be reported as unknown.
        String requested = normalize(args[1]);
        if ("all".equals(requested) || "both".equals(requested)) {
            HexHunterAttributes.removeAll(held);
            sync(player);
            player.func_145747_a(text("§a[Hex] Removed all Hex hunter attributes from the held item."));
            return;
        }

        String attribute = HexHunterAttributes.normalizeAttribute(args[1]);
        if (attribute.length() == 0) {
            player.func_145747_a(text("§c[Hex] Use headhunter, spirithunter, or all."));
            return;
        }

        // No result from remove is checked, so sync and the success message follow whenever the
        // name was recognised.
        HexHunterAttributes.remove(held, attribute);
        sync(player);
        player.func_145747_a(text("§a[Hex] Removed §f"
                + ("hex.Headhunter".equals(attribute) ? "Headhunter" : "Spirit Hunter")
                + "§a from the held item."));
    }

    private static void handleRequirement(EntityPlayerMP player, String[] args) {
        if (args.length < 2) {
            requirementUsage(player);
            return;
        }

        // held is read here without a null check because requirement list is still allowed with an
        // empty hand.
        String action = normalize(args[1]);
        ItemStack held = player.func_70694_bm();

        // The fixed list of requirement types always prints, and the held item's own requirements
        // are added only when something is held.
        if ("list".equals(action)) {
            player.func_145747_a(text("§d[Hex] §fNative RPGCore requirements:"));
            player.func_145747_a(text("§7- §fquest §8/ §fcnpc_quest_completed §7<questID>"));
            player.func_145747_a(text("§7- §fquest_active §8/ §fcnpc_quest_active §7<questID>"));
            player.func_145747_a(text("§7- §fdbc_level §7<minimumLevel>"));
            player.func_145747_a(text("§7- §fdbc_race §7<raceID>"));
            player.func_145747_a(text("§7- §fdbc_class §7<classID>"));
            player.func_145747_a(text("§7- §fprofile_slot §8/ §fcnpc_profile_slot §7<slot>"));
            player.func_145747_a(text("§7- §fsoulbind §8/ §fcnpc_soulbind §7<playerName|UUID>"));

            if (held != null) {
                List<String> applied = HexHunterAttributes.getAppliedRequirementLines(held);
                player.func_145747_a(text("§d[Hex] §fRequirements on held item:"));
                if (applied.isEmpty()) {
                    player.func_145747_a(text("§7- §8none"));
                } else {
                    for (int i = 0; i < applied.size(); i++) {
                        player.func_145747_a(text("§7- §f" + applied.get(i)));
                    }
                }
            }
            return;
        }

        // apply and remove both change the stack, so an empty hand stops them here, after list has
        // already been handled.
        if (held == null) {
            player.func_145747_a(text("§c[Hex] Hold the item you want to edit."));
            return;
        }

        if ("apply".equals(action)) {
            if (args.length < 4) {
                player.func_145747_a(text("§e/hex attribute requirement apply <type> <value>"));
                return;
            }

            String key = HexHunterAttributes.normalizeRequirementKey(args[2]);
            if (key.length() == 0) {
                player.func_145747_a(text("§c[Hex] Unknown requirement type: §f" + args[2]));
                player.func_145747_a(text("§7Use §f/hex attribute requirement list§7."));
                return;
            }

            Object value;
            // Integer keys parse only args[3] and ignore any later words. Other keys join
            // everything from index 3, so "requirement apply soulbind x y" stores "x y".
            if (HexHunterAttributes.isIntegerRequirement(key)) {
                try {
                    value = Integer.parseInt(args[3]);
                } catch (NumberFormatException e) {
                    player.func_145747_a(text("§c[Hex] §f" + key + "§c requires a whole number."));
                    return;
                }
            } else {
                value = joinFrom(args, 3);
            }

            // value is an Integer or a String depending on the branch above, and a rejection
            // returns before sync so nothing is refreshed.
            if (!HexHunterAttributes.applyRequirement(held, key, value)) {
                player.func_145747_a(text("§c[Hex] The native checker rejected §f"
                        + key + " §7= §f" + value + "§c."));
                return;
            }

            sync(player);
            // The stored value is shown when HexHunterAttributes can format it; an empty string
            // falls back to the raw input.
            String shown = HexHunterAttributes.getRequirementValueText(held, key);
            player.func_145747_a(text("§a[Hex] Applied requirement §f"
                    + key + " §7= §f" + (shown.length() == 0 ? value : shown) + "§a."));
            return;
        }

        if ("remove".equals(action)) {
            if (args.length < 3) {
                player.func_145747_a(text("§e/hex attribute requirement remove <type>"));
                return;
            }

            String key = HexHunterAttributes.normalizeRequirementKey(args[2]);
            // An unknown key skips removeRequirement entirely, and a false from removeRequirement
            // produces the same unknown-type message.
            if (key.length() != 0 && HexHunterAttributes.removeRequirement(held, key)) {
                sync(player);
                player.func_145747_a(text("§a[Hex] Removed requirement §f" + key + "§a."));
            } else {
                player.func_145747_a(text("§c[Hex] Unknown requirement type: §f" + args[2]));
            }
            return;
        }

        requirementUsage(player);
    }

    private static void showAttributeList(EntityPlayerMP player) {
        player.func_145747_a(text("§5--------------------"));
        player.func_145747_a(text("§dHex Attributes:"));
        player.func_145747_a(text("§f1. §cHeadhunter"));
        player.func_145747_a(text("§7   Signed boss damage with an automatic opposite STR tradeoff."));
        player.func_145747_a(text("§f2. §bSpirit Hunter"));
        player.func_145747_a(text("§7   Signed boss damage with no STR change."));
        player.func_145747_a(text("§8Positive Headhunter: more boss damage / less STR."));
        player.func_145747_a(text("§8Negative Headhunter: less boss damage / more STR."));
        player.func_145747_a(text("§5--------------------"));
    }

    /**
     * The three per-item values come from the held stack, while the two totals are read from the
     * player as a whole. A value within 1e-7 of zero is shown as none, and the strength figure
     * appears only on the Headhunter line.
     */
    private static void showInfo(EntityPlayerMP player, ItemStack held) {
        double headBoss = HexHunterAttributes.getItemHeadhunterBossPct(held);
        double headStr = HexHunterAttributes.getItemHeadhunterStrengthModifierPct(held);
        double spiritBoss = HexHunterAttributes.getItemSpiritHunterBossPct(held);
        double totalBoss = HexHunterAttributes.getEquippedBossDamagePct(player);
        double totalStr = HexHunterAttributes.getEquippedHeadhunterStrengthModifierPct(player);

        player.func_145747_a(text("§d[Hex] §fHeld item attributes:"));
        if (Math.abs(headBoss) < 0.0000001) {
            player.func_145747_a(text("§7Headhunter: §8none"));
        } else {
            player.func_145747_a(text("§7Headhunter: §f" + signed(headBoss) + " " + signed(headStr)));
        }

        if (Math.abs(spiritBoss) < 0.0000001) {
            player.func_145747_a(text("§7Spirit Hunter: §8none"));
        } else {
            player.func_145747_a(text("§7Spirit Hunter: §f" + signed(spiritBoss)));
        }

        player.func_145747_a(text("§d[Hex] §fActive equipped total: §a"
                + signed(totalBoss) + " boss damage §7/ §f" + signed(totalStr) + " STR"));
        player.func_145747_a(text("§8Boss rule: non-player above 100 maximum HP/DBC Body."));

        List<String> requirements = HexHunterAttributes.getAppliedRequirementLines(held);
        if (!requirements.isEmpty()) {
            player.func_145747_a(text("§d[Hex] §fRequirements:"));
            for (int i = 0; i < requirements.size(); i++) {
                player.func_145747_a(text("§7- §f" + requirements.get(i)));
            }
        }
    }

    /**
     * Tab completion mirrors the dispatch order: enhancement words first, then the prefix, then
     * the subcommand and its arguments.
     */
    @Override
    public List func_71516_a(ICommandSender sender, String[] rawArgs) {
        if (rawArgs != null && rawArgs.length > 0
                && ("enhance".equals(normalize(rawArgs[0]))
                || "enhancement".equals(normalize(rawArgs[0])))) {
            String[] options = HexEnhancementCommandHandler.tabOptions(rawArgs);
            // A null from the enhancement handler is passed through as null, which offers no
            // suggestions.
            return options == null ? null : func_71530_a(rawArgs, options);
        }

        String[] args = stripAttributePrefix(rawArgs);
        boolean sawPrefix = rawArgs.length > 0 && isAttributePrefix(rawArgs[0]);

        // A single word with no prefix gets the two top-level choices. This test must come before
        // the next one, which would also match because args then has length 1.
        if (!sawPrefix && rawArgs.length == 1) {
            return func_71530_a(rawArgs, new String[]{"attribute", "enhance"});
        }

        // With the prefix present, "attribute ap" strips to ["ap"], so the subcommand names are
        // offered for the second word.
        if (args.length == 1) {
            return func_71530_a(rawArgs, new String[]{"apply", "requirement", "list", "remove", "info"});
        }
        // The same three names, including all, are offered after both apply and remove.
        if (args.length == 2 && ("apply".equals(normalize(args[0])) || "remove".equals(normalize(args[0])))) {
            return func_71530_a(rawArgs, new String[]{"headhunter", "spirithunter", "all"});
        }
        if (args.length == 2 && "requirement".equals(normalize(args[0]))) {
            return func_71530_a(rawArgs, new String[]{"apply", "remove", "list"});
        }
        // Both the short and the cnpc_ forms of each requirement key are offered, matching the
        // pairs printed by requirement list.
        if (args.length == 3 && "requirement".equals(normalize(args[0]))
                && ("apply".equals(normalize(args[1])) || "remove".equals(normalize(args[1])))) {
            return func_71530_a(rawArgs, new String[]{
                    "quest", "quest_active", "dbc_level", "dbc_race", "dbc_class",
                    "profile_slot", "soulbind",
                    "cnpc_quest_completed", "cnpc_quest_active",
                    "cnpc_profile_slot", "cnpc_soulbind"
            });
        }
        // Every other position, including the numeric or text value arguments, gets no
        // suggestions.
        return null;
    }

    private static void usage(EntityPlayerMP player) {
        player.func_145747_a(text("§e/hex attribute apply <headhunter|spirithunter> <bossDamage%>"));
        player.func_145747_a(text("§e/hex attribute remove <headhunter|spirithunter|all>"));
        player.func_145747_a(text("§e/hex attribute list"));
        player.func_145747_a(text("§e/hex attribute requirement <apply|remove|list> ..."));
        player.func_145747_a(text("§7Decimals and signed values are supported, such as §f15.5 §7or §f-12.25§7."));
    }

    private static void requirementUsage(EntityPlayerMP player) {
        player.func_145747_a(text("§e/hex attribute requirement apply <type> <value>"));
        player.func_145747_a(text("§e/hex attribute requirement remove <type>"));
        player.func_145747_a(text("§e/hex attribute requirement list"));
        player.func_145747_a(text("§7Examples: §fquest 233§7, §fquest_active 56§7, §fdbc_level 1750§7."));
    }

    /**
     * Called after each change to the held stack. The inventory and container calls come before
     * refreshPlayer, so the player is refreshed only after the stack change has been flagged.
     */
    private static void sync(EntityPlayerMP player) {
        player.field_71071_by.func_70296_d();
        player.field_71069_bz.func_75142_b();
        HexHunterAttributes.refreshPlayer(player);
    }

    /**
     * Never returns null: null or empty input gives an empty array, so callers can test length
     * directly. The input array itself is returned when there is no prefix.
     */
    private static String[] stripAttributePrefix(String[] args) {
        if (args == null || args.length == 0) return new String[0];
        if (!isAttributePrefix(args[0])) return args;

        // The copy is one shorter; ["attr", "apply", "headhunter", "8"] becomes ["apply",
        // "headhunter", "8"].
        String[] out = new String[args.length - 1];
        System.arraycopy(args, 1, out, 0, out.length);
        return out;
    }

    private static boolean isAttributePrefix(String value) {
        String s = normalize(value);
        return "attribute".equals(s) || "attributes".equals(s) || "attr".equals(s);
    }

    /**
     * Surrounding spaces are trimmed and one trailing percent sign is removed before parsing, so "
     * 15.5% " gives 15.5 and "%5" still throws.
     */
    private static double parsePercent(String value) throws NumberFormatException {
        if (value == null) throw new NumberFormatException("null");
        String s = value.trim();
        if (s.endsWith("%")) s = s.substring(0, s.length() - 1);
        return Double.parseDouble(s);
    }

    /**
     * Returns an empty string when start is past the end, and otherwise joins the words with
     * single spaces.
     */
    private static String joinFrom(String[] values, int start) {
        if (values == null || start < 0 || start >= values.length) return "";
        StringBuilder out = new StringBuilder();
        for (int i = start; i < values.length; i++) {
            if (out.length() > 0) out.append(' ');
            out.append(values[i]);
        }
        return out.toString();
    }

    /**
     * Zero counts as positive: 8 gives "+8%", 0 gives "+0%", and -12.25 gives "-12.25%".
     */
    private static String signed(double value) {
        return (value >= 0.0 ? "+" : "") + trim(value) + "%";
    }

    /**
     * Matching ignores case and edge spaces, and dashes and inner spaces become underscores, so "
     * Quest-Active " becomes "quest_active" and null becomes "".
     */
    private static String normalize(String value) {
        return value == null
                ? ""
                : value.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
    }

    /**
     * NaN and infinities are mapped to "0" because BigDecimal.valueOf cannot represent them and
     * would throw.
     */
    private static String trim(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0";
        // The value is rounded to four places and trailing zeros are dropped. For example,
        // 12.345678 becomes "12.3457", and toPlainString turns 10000.0 into "10000" rather than
        // exponent form.
        return BigDecimal.valueOf(value)
                .setScale(4, RoundingMode.HALF_UP)
                .stripTrailingZeros()
                .toPlainString();
    }

    private static ChatComponentText text(String value) {
        return new ChatComponentText(value);
    }
}
