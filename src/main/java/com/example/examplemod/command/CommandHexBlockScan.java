/*
 * Walks every block column in a square centred on the player and skips columns whose chunk fails
 * the loaded check. In each column it reads every block from y 0 up to the world height and tests
 * it against a name filter, which only admits blocks under the hexcolortext prefix unless the
 * filter is an exact registry name with a colon. The entry method sends the arguments down a scan
 * path or a replace path, and both call scan. scan fills a fresh ScanResult with totals, the first
 * hit, and name-and-meta counts sorted by frequency. Blocks are written only when confirm is set,
 * so the same pass gives the dry-run count.
 */
package com.example.examplemod.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

/**
 * Scans loaded chunks for HexColorText custom blocks and can remove them in a
 * controlled way. Dry-run is always the default.
 */
public class CommandHexBlockScan extends CommandBase {

    /**
     * The radius is half the side of the scanned square, so the default covers 49 by 49 columns
     * and MAX_RADIUS caps it at 193 by 193.
     */
    private static final int DEFAULT_RADIUS = 24;
    private static final int MAX_RADIUS = 96;
    /**
     * Prefix used to resolve every keyword filter and every bare name. matches compares it against
     * a lowercased registry name, so it must stay lowercase.
     */
    private static final String MODID = "hexcolortext";

    @Override
    public String func_71517_b() {
        return "hexblockscan";
    }

    @Override
    public List<String> func_71514_a() {
        List<String> aliases = new ArrayList<String>();
        aliases.add("hexblocks");
        return aliases;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/hexblockscan [radius] [filter] OR /hexblockscan replace <filter> <air|blockId> [radius] confirm";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    /**
     * Only server-side players are accepted, because scan needs the player's world and position.
     * replace, remove and clear all go to handleReplace with that word dropped, so remove does not
     * imply air and the replacement still comes from the next arguments. Anything else, including
     * no arguments, is a scan.
     */
    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(new ChatComponentText("§c[HexBlocks] Player-only command."));
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender;
        if (args.length > 0) {
            String action = norm(args[0]);
            if ("replace".equals(action) || "remove".equals(action) || "clear".equals(action)) {
                handleReplace(player, trimFirst(args));
                return;
            }
            if ("help".equals(action) || "?".equals(action)) {
                sendUsage(player);
                return;
            }
        }
        handleScan(player, args);
    }

    private void sendUsage(EntityPlayerMP player) {
        player.func_145747_a(new ChatComponentText("§b[HexBlocks] §7Usage: §f" + func_71518_a(player)));
        player.func_145747_a(new ChatComponentText("§7Scan examples: §f/hexblockscan 48 glowglass §8| §f/hexblockscan 48 blue §8| §f/hexblocks 32 wood"));
        player.func_145747_a(new ChatComponentText("§7Dry-run replace: §f/hexblockscan replace glowglass air 32"));
        player.func_145747_a(new ChatComponentText("§7Apply replace: §f/hexblockscan replace glowglass air 32 confirm"));
        player.func_145747_a(new ChatComponentText("§7Filters: §fall, hex, custom, glowglass, glow, wood, log, blue, pink, magenta, or exact registry name."));
    }

    /**
     * Radius and filter can come in either order. An integer first means radius then filter;
     * otherwise the first word is the filter and the second counts only if it parses as an
     * integer. For example, 48 blue and blue 48 both give radius 48 with filter blue, while blue x
     * keeps radius 24.
     */
    private void handleScan(EntityPlayerMP player, String[] args) {
        int radius = DEFAULT_RADIUS;
        String filter = "all";

        if (args.length >= 1) {
            Integer maybe = parseInteger(args[0]);
            if (maybe != null) {
                radius = maybe.intValue();
                if (args.length >= 2) filter = args[1];
            } else {
                filter = args[0];
                if (args.length >= 2) {
                    Integer r2 = parseInteger(args[1]);
                    if (r2 != null) radius = r2.intValue();
                }
            }
        }
        // The radius is clamped before the scan and before it is echoed, so the reported radius is
        // the one actually used; 0 becomes 1 and 500 becomes 96.
        radius = clampRadius(radius);
        // replace is false here, so the air block and the confirm flag are ignored and nothing is
        // written.
        ScanResult result = scan(player, radius, filter, false, Blocks.field_150350_a, false);
        // scanned counts every block read in loaded columns, not just matches.
        player.func_145747_a(new ChatComponentText("§b[HexBlocks] §7Scanned §f" + result.scanned + " §7loaded block(s), radius §f" + radius + "§7, filter §f" + filter + "§7."));

        if (result.matches <= 0) {
            player.func_145747_a(new ChatComponentText("§b[HexBlocks] §aNo matching custom blocks found."));
            return;
        }

        player.func_145747_a(new ChatComponentText("§b[HexBlocks] §eFound §f" + result.matches + " §ematching block(s). Top results:"));
        List<CountEntry> counts = result.counts;
        // counts arrives already sorted by descending count, so these are the eight most frequent
        // name and meta pairs.
        int max = Math.min(8, counts.size());
        for (int i = 0; i < max; i++) {
            CountEntry entry = counts.get(i);
            player.func_145747_a(new ChatComponentText("§7- §f" + entry.name + " §8meta " + entry.meta + " §7x§e" + entry.count));
        }
        // The first match follows loop order (lowest x, then lowest z, then lowest y), not
        // distance from the player.
        if (result.firstName != null) {
            player.func_145747_a(new ChatComponentText("§7First match near: §f" + result.firstX + " " + result.firstY + " " + result.firstZ + " §8(" + result.firstName + ":" + result.firstMeta + ")"));
        }
        player.func_145747_a(new ChatComponentText("§8Dry replace example: §7/hexblockscan replace " + filter + " air " + radius + "§8; add §fconfirm §8to apply."));
    }

    /**
     * args no longer contains the action word. The order is filter, replacement, then a radius or
     * confirm in the third slot and confirm in the fourth. glowglass air confirm applies at radius
     * 24, and glowglass air 32 confirm applies at 32. A third word that is neither is ignored, so
     * glowglass air confirm 32 still runs at 24.
     */
    private void handleReplace(EntityPlayerMP player, String[] args) {
        if (args.length < 2) {
            player.func_145747_a(new ChatComponentText("§cUsage: /hexblockscan replace <filter> <air|blockId> [radius] confirm"));
            player.func_145747_a(new ChatComponentText("§7Example: /hexblockscan replace glowglass air 32 confirm"));
            return;
        }

        String filter = args[0];
        String replacementName = args[1];
        int radius = DEFAULT_RADIUS;
        boolean confirm = false;
        if (args.length >= 3) {
            Integer r = parseInteger(args[2]);
            if (r != null) {
                radius = r.intValue();
            } else if ("confirm".equals(norm(args[2]))) {
                confirm = true;
            }
        }
        if (args.length >= 4 && "confirm".equals(norm(args[3]))) confirm = true;
        radius = clampRadius(radius);

        // The replacement is resolved before scanning, so an unknown name stops the command before
        // any block is read or written.
        Block replacement = resolveBlock(replacementName);
        if (replacement == null) {
            player.func_145747_a(new ChatComponentText("§c[HexBlocks] Unknown replacement block: §f" + replacementName));
            return;
        }

        // The same scan runs either way; with confirm false no block is written and result.matches
        // is the dry-run count.
        ScanResult result = scan(player, radius, filter, true, replacement, confirm);
        if (!confirm) {
            player.func_145747_a(new ChatComponentText("§e[HexBlocks] Dry run: would replace §f" + result.matches + " §ematching block(s) with §f" + getBlockName(replacement) + "§e."));
            // The suggested command repeats the clamped radius, not the one typed.
            player.func_145747_a(new ChatComponentText("§7Run again with §fconfirm §7to apply: §f/hexblockscan replace " + filter + " " + replacementName + " " + radius + " confirm"));
        } else {
            player.func_145747_a(new ChatComponentText("§a[HexBlocks] Replaced §f" + result.replaced + " §amatching block(s) with §f" + getBlockName(replacement) + "§a."));
        }
    }

    /**
     * The centre uses floor rather than a plain cast, so a player at x -0.5 centres on -1, where a
     * cast would give 0.
     */
    private ScanResult scan(EntityPlayerMP player, int radius, String filter, boolean replace, Block replacement, boolean confirm) {
        World world = player.field_70170_p;
        ScanResult result = new ScanResult();
        int centerX = (int) Math.floor(player.field_70165_t);
        int centerZ = (int) Math.floor(player.field_70161_v);
        int minX = centerX - radius;
        int maxX = centerX + radius;
        int minZ = centerZ - radius;
        int maxZ = centerZ + radius;
        // Taking the max with 1 keeps layer 0 in the loop even if the height query returns 0 or
        // less.
        int maxY = Math.max(1, world.func_72800_K());

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // The shift by 4 turns block coordinates into chunk coordinates and rounds
                // negatives down, so block -1 falls in chunk -1. A column whose chunk fails this
                // check is skipped whole and adds nothing to scanned.
                if (!world.func_72863_F().func_73149_a(x >> 4, z >> 4)) continue;
                for (int y = 0; y < maxY; y++) {
                    Block block = world.func_147439_a(x, y, z);
                    result.scanned++;
                    // Meta and name are read only for matching blocks.
                    if (!matches(block, filter)) continue;
                    int meta = world.func_72805_g(x, y, z);
                    String name = getBlockName(block);
                    result.matches++;
                    result.add(name, meta, x, y, z);
                    // Each position is read once and never revisited, so a block placed here
                    // cannot be matched again in the same pass. The new block always gets meta 0.
                    if (replace && confirm) {
                        world.func_147465_d(x, y, z, replacement, 0, 3);
                        result.replaced++;
                    }
                }
            }
        }
        // Sorting here means both callers receive counts already ranked.
        result.sort();
        return result;
    }

    /**
     * Null and air never match. The keyword checks run in order and the first hit wins; every
     * keyword needs the modid prefix. Any other filter is an exact name, with the prefix added to
     * a bare word: foo matches only hexcolortext:foo, while minecraft:stone matches that block.
     * Because the filter is lowercased, exact names match regardless of case.
     */
    private boolean matches(Block block, String rawFilter) {
        if (block == null || block == Blocks.field_150350_a) return false;
        String name = getBlockName(block);
        if (name == null) return false;
        String filter = norm(rawFilter);
        String lname = name.toLowerCase();
        if ("all".equals(filter) || "hex".equals(filter) || "custom".equals(filter)) return lname.startsWith(MODID + ":");
        // The name must start with the glow_ prefix and end in _glass, so a prefixed name that
        // starts with glow_ but ends otherwise matches glow and not glass.
        if ("glass".equals(filter) || "glowglass".equals(filter) || "glow_glass".equals(filter)) return lname.startsWith(MODID + ":glow_") && lname.endsWith("_glass");
        if ("glow".equals(filter)) return lname.startsWith(MODID + ":glow_");
        // The wood, log, blue and pink tests are plain substring checks anywhere in the lowercased
        // name after the prefix test passes.
        if ("wood".equals(filter)) return lname.startsWith(MODID + ":") && lname.indexOf("wood") >= 0;
        if ("log".equals(filter) || "logs".equals(filter)) return lname.startsWith(MODID + ":") && lname.indexOf("log") >= 0;
        if ("blue".equals(filter) || "blueberry".equals(filter)) return lname.startsWith(MODID + ":") && lname.indexOf("blue") >= 0;
        if ("pink".equals(filter) || "magenta".equals(filter)) return lname.startsWith(MODID + ":") && (lname.indexOf("pink") >= 0 || lname.indexOf("magenta") >= 0);
        String wanted = filter;
        if (wanted.indexOf(":") < 0) wanted = MODID + ":" + wanted;
        return lname.equals(wanted);
    }

    /**
     * air, minecraft:air and 0 all give air. Otherwise the name is looked up as typed, and a bare
     * name is then tried with the modid prefix before the minecraft prefix, so a name registered
     * under both resolves to the mod block. Returns null if no lookup yields a Block.
     */
    private Block resolveBlock(String name) {
        String n = norm(name);
        if ("air".equals(n) || "minecraft:air".equals(n) || "0".equals(n)) return Blocks.field_150350_a;
        Object registered = Block.field_149771_c.func_82594_a(n);
        if (registered instanceof Block) return (Block) registered;
        if (n.indexOf(":") < 0) {
            registered = Block.field_149771_c.func_82594_a(MODID + ":" + n);
            if (registered instanceof Block) return (Block) registered;
            registered = Block.field_149771_c.func_82594_a("minecraft:" + n);
            if (registered instanceof Block) return (Block) registered;
        }
        return null;
    }

    /**
     * Returns a new array without the first element, or an empty array for null or one-element
     * input, so handleReplace always gets a non-null array.
     */
    private static String[] trimFirst(String[] args) {
        if (args == null || args.length <= 1) return new String[0];
        String[] out = new String[args.length - 1];
        for (int i = 1; i < args.length; i++) out[i - 1] = args[i];
        return out;
    }

    /**
     * Returns null for anything Integer.parseInt rejects, including blank words and values outside
     * int range, so callers treat those words as non-numeric.
     */
    private static Integer parseInteger(String value) {
        if (value == null) return null;
        try { return Integer.parseInt(value); } catch (Throwable ignored) { return null; }
    }

    private static int clampRadius(int radius) {
        if (radius < 1) return 1;
        if (radius > MAX_RADIUS) return MAX_RADIUS;
        return radius;
    }

    /**
     * Null becomes an empty string, so the comparisons that follow never throw.
     */
    private static String norm(String s) { return s == null ? "" : s.trim().toLowerCase(); }

    /**
     * Tries the registry name first. If that returns null or throws, it falls back to the block's
     * own name method and then to toString. Names from those fallbacks are compared as-is, so they
     * lack the registry form that the prefixed filters expect.
     */
    private static String getBlockName(Block block) {
        if (block == null) return "null";
        try {
            Object name = Block.field_149771_c.func_148750_c(block);
            if (name != null) return String.valueOf(name);
        } catch (Throwable ignored) {}
        try { return block.func_149739_a(); } catch (Throwable ignored) { return String.valueOf(block); }
    }

    /**
     * One tally row. Name and meta form the fixed key, and only count changes.
     */
    private static final class CountEntry {
        private final String name;
        private final int meta;
        private int count;
        private CountEntry(String name, int meta) { this.name = name; this.meta = meta; }
    }

    /**
     * scan creates a new instance on every call, so no totals carry over between commands.
     */
    private static final class ScanResult {
        private int scanned;
        private int matches;
        private int replaced;
        private String firstName;
        private int firstMeta;
        private int firstX, firstY, firstZ;
        private final List<CountEntry> counts = new ArrayList<CountEntry>();

        /**
         * Records the first match exactly once. Every match, including the first, increments the
         * row for its name and meta.
         */
        private void add(String name, int meta, int x, int y, int z) {
            if (firstName == null) {
                firstName = name;
                firstMeta = meta;
                firstX = x; firstY = y; firstZ = z;
            }
            find(name, meta).count++;
        }

        /**
         * Linear search over the distinct name and meta pairs. A pair not yet seen is appended
         * with count 0, which add then raises to 1.
         */
        private CountEntry find(String name, int meta) {
            for (int i = 0; i < counts.size(); i++) {
                CountEntry entry = counts.get(i);
                if (entry.meta == meta && safeEquals(entry.name, name)) return entry;
            }
            CountEntry created = new CountEntry(name, meta);
            counts.add(created);
            return created;
        }

        /**
         * Sorts by descending count. The subtraction cannot overflow because counts are
         * non-negative and bounded by the blocks read. Collections.sort is stable, so ties keep
         * first-seen order.
         */
        private void sort() {
            Collections.sort(counts, new Comparator() {
                public int compare(Object a, Object b) {
                    CountEntry ea = (CountEntry) a;
                    CountEntry eb = (CountEntry) b;
                    return eb.count - ea.count;
                }
            });
        }

        /**
         * Treats two nulls as equal and a single null as unequal, so a null name can still key a
         * row.
         */
        private static boolean safeEquals(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }
}
