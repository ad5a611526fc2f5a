/*
 * Works out, for each ItemStack instance, a rendering summary from its lore text and caches it:
 * base rarity, flags for special rarities, an evolve tier, a chaos key and a gloss seed, plus
 * rarity facts read only from the visible display lore. get is the only public lookup. It
 * fingerprints a stack by identity, item, damage, size and tag identity, and returns the cached
 * State while those match, re-hashing the tag text at most once per TTL. On a miss, buildState
 * asks RarityDetect first and falls back to regex scans over display Lore and LorePagesAPI pages.
 * The shared static map is pruned on a timer and trimmed by least recent use when it grows past
 * its cap.
 */
package com.example.examplemod.client;

import com.example.examplemod.api.LorePagesAPI;
import com.example.examplemod.beams.RarityDetect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public final class RarityRenderCache {
    /**
     * How long a fingerprint match is trusted without recomputing the tag's content hash.
     */
    private static final long CACHE_TTL_MS = 1000L;
    /**
     * Minimum gap between routine prune sweeps; entries unused for twice this (20 s) are dropped
     * by any sweep.
     */
    private static final long CACHE_PRUNE_MS = 10_000L;
    /**
     * When an insert pushes the map past this, prune trims it down to half (256) by evicting the
     * least recently used entries.
     */
    private static final int MAX_ENTRIES = 512;

    /**
     * A section sign plus any one character, i.e. a legacy formatting code, which is removed
     * before any matching.
     */
    private static final Pattern LEGACY = Pattern.compile("\\u00A7.");
    /**
     * Removes anything in angle brackets, so tagged colour markup never reaches the rarity
     * patterns.
     */
    private static final Pattern HEXTAGS = Pattern.compile("<[^>]+>");

    private static final Pattern P_GLITCH = Pattern.compile("\\bglitch\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_ETECH = Pattern.compile("\\b(e[- ]?tech|etech)\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_LEGEND = Pattern.compile("\\blegend(ary)?\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_PEARL = Pattern.compile("\\bpearlescent\\b", Pattern.CASE_INSENSITIVE);
    /**
     * No leading word boundary and a required trailing + or _, so "effervescent+" matches; P_EFF
     * would also match that text because + is a non-word character, which is why this one is
     * tested first.
     */
    private static final Pattern P_EFF_PLUS = Pattern.compile("effervescent(?:\\+|_)", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_EFF = Pattern.compile("\\beffervescent\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 holds the tier digits, e.g. "Evolved: Tier 2" captures 2.
     */
    private static final Pattern P_EVOLVED_TIER = Pattern.compile("evolved\\s*:\\s*tier\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 holds the percentage, with an optional plus sign, e.g. "Evolution Boost: +60%"
     * captures 60.
     */
    private static final Pattern P_EVOLUTION_BOOST = Pattern.compile("evolution\\s+boost\\s*:\\s*\\+?(\\d+)\\s*%", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_EVOLVED_WORD = Pattern.compile("\\bevolved\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_EVOLVE_READY = Pattern.compile("\\bevolve\\s*ready\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Whole-line match for a bracketed black marker such as "[black]" or "[Rarity: Black]".
     */
    private static final Pattern P_BLACK_MARKER = Pattern.compile("^\\s*\\[\\s*(?:rarity\\s*:\\s*)?black\\s*\\]\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_BLACK_STANDALONE = Pattern.compile("^\\s*black(?:\\s+evolved)?\\s*$", Pattern.CASE_INSENSITIVE);
    /**
     * Used with matches(), so the bracket must span the entire normalized line; group 1 is the
     * rarity word.
     */
    private static final Pattern P_BRACKET_RARITY = Pattern.compile("^\\[\\s*(?:rarity\\s*:\\s*)?(common|uncommon|rare|e[- ]?tech|epic|legendary|pearlescent|seraph|glitch|effervescent(?:\\+|_)?|black)\\s*\\]$", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_STANDALONE_RARITY = Pattern.compile("^(common|uncommon|rare|e[- ]?tech|epic|legendary|pearlescent|seraph|glitch|effervescent(?:\\+|_)?|black)(?:\\s+evolved)?$", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 captures the base rarity recorded for a pseudo-black item; find() lets it sit
     * anywhere in the line.
     */
    private static final Pattern P_PSEUDO_BLACK_BASE = Pattern.compile("\\[\\s*pseudoblackbase\\s*:\\s*([^\\]]+)\\]", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_PSEUDO_BLACK_VISIBLE = Pattern.compile("^pseudo\\s*black(?:\\s+evolved)?$", Pattern.CASE_INSENSITIVE);

    /**
     * Keyed by System.identityHashCode of the stack. Different stacks can share a key, so each
     * Entry keeps a weak reference that get compares by identity.
     */
    private static final Map<Integer, Entry> CACHE = new ConcurrentHashMap<Integer, Entry>();
    /**
     * Returned for null stacks or items, and in place of a null cached state.
     */
    private static final State EMPTY = new State("", false, false, false, false, false, false, 0, 0, 0, "", "", false, 0);

    /**
     * Starts at zero, so the first get call always runs a routine sweep.
     */
    private static long lastPruneMs = 0L;

    private RarityRenderCache() {
    }

    public static State get(ItemStack stack) {
        // A stack with no item has nothing to describe, so it is never cached.
        if (stack == null || stack.func_77973_b() == null) return EMPTY;

        long now = System.currentTimeMillis();
        pruneIfNeeded(now);

        int key = System.identityHashCode(stack);
        int itemHash = System.identityHashCode(stack.func_77973_b());
        int damage = safeDamage(stack);
        int size = stack.field_77994_a;
        NBTTagCompound tag = safeTag(stack);
        // Catches a replaced tag object cheaply; edits made inside the same tag are caught later
        // by the content hash.
        int tagIdentity = tag == null ? 0 : System.identityHashCode(tag);

        Entry entry = CACHE.get(Integer.valueOf(key));
        if (entry != null) {
            ItemStack cachedStack = entry.stack == null ? null : entry.stack.get();
            // The identity check keeps a stack that merely shares a hash key from getting another
            // stack's State.
            if (cachedStack == stack
                    && entry.itemHash == itemHash
                    && entry.damage == damage
                    && entry.size == size
                    && entry.tagIdentity == tagIdentity) {
                // Inside the TTL the cheap fingerprint alone decides, which avoids serializing the
                // tag on every render.
                if (now - entry.lastFingerprintMs < CACHE_TTL_MS) {
                    entry.lastUsedMs = now;
                    return entry.state == null ? EMPTY : entry.state;
                }

                // The tag contents are re-hashed at most once per TTL to catch in-place edits.
                int tagHash = safeTagHash(tag);
                entry.lastFingerprintMs = now;
                if (entry.tagHash == tagHash) {
                    entry.lastUsedMs = now;
                    return entry.state == null ? EMPTY : entry.state;
                }
            }
        }

        // Reached when there is no entry, the fingerprint differs, or the tag content changed. The
        // rebuilt entry overwrites the slot, so a colliding stack displaces the older one.
        int tagHash = safeTagHash(tag);
        State state = buildState(stack, tagHash);
        Entry fresh = new Entry();
        fresh.stack = new WeakReference<ItemStack>(stack);
        fresh.itemHash = itemHash;
        fresh.damage = damage;
        fresh.size = size;
        fresh.tagIdentity = tagIdentity;
        fresh.tagHash = tagHash;
        fresh.state = state;
        fresh.lastFingerprintMs = now;
        fresh.lastUsedMs = now;
        CACHE.put(Integer.valueOf(key), fresh);

        // A full prune, not just stale removal, keeps the map bounded even when every entry is
        // still live.
        if (CACHE.size() > MAX_ENTRIES) {
            prune(now, true);
        }
        return state;
    }

    public static void clear() {
        CACHE.clear();
    }

    private static State buildState(ItemStack stack, int tagHash) {
        String rarity = "";
        boolean pseudoBlack = false;
        // RarityDetect is consulted first. Any exception from it resets both values, so a failure
        // there falls back to the text scan instead of escaping get.
        try {
            pseudoBlack = RarityDetect.hasPseudoBlackOverlay(stack);
            rarity = normalize(RarityDetect.baseRarityFromStack(stack));
        } catch (Throwable ignored) {
            pseudoBlack = false;
            rarity = "";
        }

        List<String> lines = collectOverlayLines(stack);
        // The lore scan is used only when RarityDetect gave no base rarity.
        if (rarity.length() == 0) {
            rarity = normalize(detectRarityFromLines(lines));
        }

        // Each flag is true when either the rarity key or any lore line names it. A legendary item
        // whose lore mentions "glitch" therefore gets both flags set.
        boolean glitch = "glitch".equals(rarity) || hasToken(lines, P_GLITCH);
        boolean etech = "etech".equals(rarity) || hasToken(lines, P_ETECH);
        boolean pearl = "pearlescent".equals(rarity) || hasToken(lines, P_PEARL);
        boolean legend = "legendary".equals(rarity) || "legend".equals(rarity) || hasToken(lines, P_LEGEND);
        boolean eff = "effervescent".equals(rarity) || "effervescent_".equals(rarity) || hasToken(lines, P_EFF) || hasToken(lines, P_EFF_PLUS);
        int evolveTier = detectEvolveTier(lines);
        String chaos = detectChaosKey(lines);
        // The visible fields read only display Lore, unlike the lines above, which also include
        // LorePagesAPI pages.
        List<String> visibleLines = collectVisibleDisplayLore(stack);
        String visibleRarity = detectVisibleOverlayRarity(visibleLines);
        boolean visiblePseudoBlack = hasVisiblePseudoBlackModifier(visibleLines);
        int visibleEvolveTier = detectEvolveTier(visibleLines);
        int glossSeed = buildGlossSeed(stack, tagHash);

        return new State(rarity, pseudoBlack, glitch, etech, pearl, legend, eff, evolveTier, glossSeed, tagHash, chaos, visibleRarity, visiblePseudoBlack, visibleEvolveTier);
    }

    /**
     * Combines item identity, damage, custom name and tag hash with the factor 31. For example,
     * item hash 7 and damage 2 with no custom name give 7*31+2=219, then 219*31+tagHash. An
     * exception keeps whatever partial value was reached.
     */
    private static int buildGlossSeed(ItemStack stack, int tagHash) {
        int seed = 0;
        try {
            seed = System.identityHashCode(stack.func_77973_b()) * 31 + stack.func_77960_j();
            if (stack.func_82837_s()) {
                seed = seed * 31 + stack.func_82833_r().hashCode();
            }
            seed = seed * 31 + tagHash;
        } catch (Throwable ignored) {
        }
        return seed;
    }

    /**
     * Returns display Lore lines followed by every line of every lore page, skipping null pages. A
     * failure in either source leaves only what was already collected.
     */
    private static List<String> collectOverlayLines(ItemStack stack) {
        List<String> out = new ArrayList<String>();
        if (stack == null) return out;

        NBTTagCompound tag = safeTag(stack);
        if (tag != null) {
            try {
                NBTTagCompound display = tag.func_74775_l("display");
                NBTTagList lore = display.func_150295_c("Lore", 8);
                for (int i = 0; i < lore.func_74745_c(); i++) {
                    out.add(String.valueOf(lore.func_150307_f(i)));
                }
            } catch (Throwable ignored) {
            }
        }

        try {
            List<List<String>> pages = LorePagesAPI.readPagesFromNBT(stack);
            for (int p = 0; p < pages.size(); p++) {
                List<String> page = pages.get(p);
                if (page == null) continue;
                for (int i = 0; i < page.size(); i++) {
                    out.add(String.valueOf(page.get(i)));
                }
            }
        } catch (Throwable ignored) {
        }
        return out;
    }

    /**
     * Returns only the display Lore lines, or an empty list when there is no tag or reading it
     * throws.
     */
    private static List<String> collectVisibleDisplayLore(ItemStack stack) {
        List<String> out = new ArrayList<String>();
        if (stack == null) return out;

        NBTTagCompound tag = safeTag(stack);
        if (tag == null) return out;

        try {
            NBTTagCompound display = tag.func_74775_l("display");
            NBTTagList lore = display.func_150295_c("Lore", 8);
            for (int i = 0; i < lore.func_74745_c(); i++) {
                out.add(String.valueOf(lore.func_150307_f(i)));
            }
        } catch (Throwable ignored) {
        }

        return out;
    }

    /**
     * The first line that yields a result wins. Within a line the order is the pseudo-black base
     * tag, then a bracketed rarity, then a bare rarity word. For example, "§6[Rarity: Legendary]"
     * normalizes to "[rarity: legendary]" and returns "legendary".
     */
    private static String detectVisibleOverlayRarity(List<String> lines) {
        if (lines == null || lines.isEmpty()) return "";

        for (int i = 0; i < lines.size(); i++) {
            String line = normalizeOverlayLoreLine(String.valueOf(lines.get(i)));
            if (line.length() == 0) continue;

            Matcher base = P_PSEUDO_BLACK_BASE.matcher(line);
            if (base.find()) {
                String key = normalize(base.group(1));
                // A base of "pseudo_black" says nothing about the underlying rarity, so scanning
                // continues.
                if (key.length() > 0 && !"pseudo_black".equals(key)) {
                    return key;
                }
            }

            Matcher bracket = P_BRACKET_RARITY.matcher(line);
            if (bracket.matches()) {
                return normalize(bracket.group(1));
            }

            Matcher standalone = P_STANDALONE_RARITY.matcher(line);
            if (standalone.matches()) {
                return normalize(standalone.group(1));
            }
        }

        return "";
    }

    /**
     * True for a line reading "pseudo black" (optionally followed by "evolved") or one carrying a
     * pseudoblackbase tag.
     */
    private static boolean hasVisiblePseudoBlackModifier(List<String> lines) {
        if (lines == null || lines.isEmpty()) return false;

        for (int i = 0; i < lines.size(); i++) {
            String line = normalizeOverlayLoreLine(String.valueOf(lines.get(i)));
            if (line.length() == 0) continue;

            if (P_PSEUDO_BLACK_VISIBLE.matcher(line).matches()) {
                return true;
            }
            if (P_PSEUDO_BLACK_BASE.matcher(line).find()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Strips colour codes and tags, turns star glyphs and non-breaking spaces into spaces,
     * collapses whitespace and lowercases. For example, "✦ Black ✦" becomes "black".
     */
    private static String normalizeOverlayLoreLine(String s) {
        String out = stripTags(s);
        out = out.replace("✦", " ").replace("★", " ").replace("☆", " ").replace('\u00A0', ' ');
        return out.replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Lines are scanned in order and the first line with any hit decides. Within a line, special
     * rarities are tested before plain ones, and since these are substring tests, "uncommon" must
     * come before "common", which it contains.
     */
    private static String detectRarityFromLines(List<String> lines) {
        if (lines == null || lines.isEmpty()) return "";

        for (int i = 0; i < lines.size(); i++) {
            String line = stripTags(String.valueOf(lines.get(i))).toLowerCase(Locale.ROOT);
            if (P_EFF_PLUS.matcher(line).find()) return "effervescent_";
            if (P_EFF.matcher(line).find()) return "effervescent";
            if (P_GLITCH.matcher(line).find()) return "glitch";
            if (P_ETECH.matcher(line).find()) return "etech";
            if (P_LEGEND.matcher(line).find()) return "legendary";
            if (P_PEARL.matcher(line).find()) return "pearlescent";
            if (line.indexOf("seraph") >= 0) return "seraph";
            if (isStandaloneBlackRarityLine(line)) return "black";
            if (line.indexOf("epic") >= 0) return "epic";
            if (line.indexOf("rare") >= 0) return "rare";
            if (line.indexOf("uncommon") >= 0) return "uncommon";
            if (line.indexOf("common") >= 0) return "common";
        }
        return "";
    }

    /**
     * Strips stars, evolve tier and boost phrases and the word "evolved", then requires "black"
     * alone. For example, "black evolved: tier 2" loses "evolved: tier 2" and trims to "black",
     * which matches.
     */
    private static boolean isStandaloneBlackRarityLine(String line) {
        if (line == null || line.length() == 0) return false;
        if (P_BLACK_MARKER.matcher(line).matches()) return true;

        String clean = line.replace('\u2726', ' ').replace('\u2605', ' ').replace('\u2606', ' ');
        clean = P_EVOLVED_TIER.matcher(clean).replaceAll(" ");
        clean = P_EVOLUTION_BOOST.matcher(clean).replaceAll(" ");
        clean = clean.replace("evolved", " ");
        clean = clean.replaceAll("\\s+", " ").trim();
        return P_BLACK_STANDALONE.matcher(clean).matches();
    }

    /**
     * Accepts one of four chaos words, either bare or after a "chaos:" prefix (6 characters). For
     * example, "Chaos: Volatile" returns "volatile".
     */
    private static String detectChaosKey(List<String> lines) {
        if (lines == null || lines.isEmpty()) return "";

        for (int i = 0; i < lines.size(); i++) {
            String s = stripTags(String.valueOf(lines.get(i))).trim().toLowerCase(Locale.ROOT);
            if (s.length() == 0) continue;
            if (s.startsWith("chaos:")) s = s.substring(6).trim();
            if ("chaotic".equals(s) || "volatile".equals(s) || "primordial".equals(s) || "ascended".equals(s)) {
                return s;
            }
        }
        return "";
    }

    /**
     * Only the first explicit tier and the first boost percentage are kept. An explicit tier is
     * clamped to 3 and takes precedence; otherwise the percentage maps to tiers (60% gives 2, 87%
     * or more gives 3). A bare "evolved" word gives 1.
     */
    private static int detectEvolveTier(List<String> lines) {
        if (lines == null || lines.isEmpty()) return 0;

        int explicitTier = 0;
        int foundPct = 0;
        boolean foundEvolvedWord = false;

        for (int i = 0; i < lines.size(); i++) {
            String s = stripTags(String.valueOf(lines.get(i))).toLowerCase(Locale.ROOT);
            if (s.length() == 0) continue;

            Matcher mt = P_EVOLVED_TIER.matcher(s);
            // Checking the tier before find() means a matcher search runs only until a tier is
            // found.
            if (explicitTier <= 0 && mt.find()) {
                try {
                    explicitTier = Integer.parseInt(mt.group(1));
                } catch (Throwable ignored) {
                }
            }

            Matcher mb = P_EVOLUTION_BOOST.matcher(s);
            if (foundPct <= 0 && mb.find()) {
                try {
                    foundPct = Integer.parseInt(mb.group(1));
                } catch (Throwable ignored) {
                }
            }

            // A line mentioning "evolve ready" never counts as evolved, even if "evolved" also
            // appears.
            if (!P_EVOLVE_READY.matcher(s).find() && P_EVOLVED_WORD.matcher(s).find()) {
                foundEvolvedWord = true;
            }

            // Stops scanning once all three signals have been found, since later lines cannot
            // change the result.
            if (explicitTier > 0 && foundPct > 0 && foundEvolvedWord) break;
        }

        if (explicitTier > 3) explicitTier = 3;
        if (explicitTier > 0) return explicitTier;
        if (foundPct >= 87) return 3;
        if (foundPct >= 57) return 2;
        if (foundPct >= 40) return 1;
        return foundEvolvedWord ? 1 : 0;
    }

    /**
     * Strips tags and lowercases each line before searching, so patterns see the same text as
     * detectRarityFromLines.
     */
    private static boolean hasToken(List<String> lines, Pattern pattern) {
        if (lines == null || lines.isEmpty() || pattern == null) return false;
        for (int i = 0; i < lines.size(); i++) {
            String line = stripTags(String.valueOf(lines.get(i))).toLowerCase(Locale.ROOT);
            if (pattern.matcher(line).find()) return true;
        }
        return false;
    }

    /**
     * Legacy codes are removed before bracket tags, and null becomes an empty string so callers
     * can match without checks.
     */
    private static String stripTags(String s) {
        if (s == null) return "";
        String out = LEGACY.matcher(s).replaceAll("");
        return HEXTAGS.matcher(out).replaceAll("");
    }

    /**
     * Folds aliases onto one key each: "legend" becomes "legendary", both e-tech spellings become
     * "etech", and "effervescent+" becomes "effervescent_".
     */
    private static String normalize(String key) {
        if (key == null) return "";
        String out = key.trim().toLowerCase(Locale.ROOT);
        if ("legend".equals(out)) return "legendary";
        if ("e-tech".equals(out) || "e tech".equals(out)) return "etech";
        if ("effervescent+".equals(out)) return "effervescent_";
        return out;
    }

    private static NBTTagCompound safeTag(ItemStack stack) {
        try {
            return stack == null ? null : stack.func_77978_p();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static int safeDamage(ItemStack stack) {
        try {
            return stack.func_77960_j();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Hashes the tag's string form so that in-place edits change the value. If serialization
     * throws, the tag's identity hash is used instead.
     */
    private static int safeTagHash(NBTTagCompound tag) {
        if (tag == null) return 0;
        try {
            return tag.toString().hashCode();
        } catch (Throwable ignored) {
            return System.identityHashCode(tag);
        }
    }

    /**
     * Rate-limits routine sweeps to one per CACHE_PRUNE_MS across all calls.
     */
    private static void pruneIfNeeded(long now) {
        if (now - lastPruneMs < CACHE_PRUNE_MS) return;
        lastPruneMs = now;
        prune(now, false);
    }

    /**
     * First drops entries whose stack was collected or that have been idle past twice the prune
     * interval. ConcurrentHashMap's iterators tolerate removal during traversal. The size trim
     * runs only when forced.
     */
    private static void prune(long now, boolean forceSizeTrim) {
        Iterator<Map.Entry<Integer, Entry>> it = CACHE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Entry> e = it.next();
            Entry entry = e.getValue();
            ItemStack stack = entry == null || entry.stack == null ? null : entry.stack.get();
            if (entry == null || stack == null || now - entry.lastUsedMs > CACHE_PRUNE_MS * 2L) {
                CACHE.remove(e.getKey());
            }
        }

        if (!forceSizeTrim) return;
        // Each pass rescans the whole map and evicts the single least recently used entry,
        // repeating until at most 256 remain.
        while (CACHE.size() > MAX_ENTRIES / 2) {
            Integer oldestKey = null;
            long oldestTime = Long.MAX_VALUE;
            Iterator<Map.Entry<Integer, Entry>> scan = CACHE.entrySet().iterator();
            while (scan.hasNext()) {
                Map.Entry<Integer, Entry> e = scan.next();
                Entry entry = e.getValue();
                // A null entry counts as used at time zero, so it is evicted first.
                long used = entry == null ? 0L : entry.lastUsedMs;
                if (used < oldestTime) {
                    oldestTime = used;
                    oldestKey = e.getKey();
                }
            }
            if (oldestKey == null) break;
            CACHE.remove(oldestKey);
        }
    }

    /**
     * An immutable snapshot handed to renderers. The constructor turns null strings into empty
     * ones, so callers can test length without null checks.
     */
    public static final class State {
        public final String rarity;
        public final boolean pseudoBlack;

        public final boolean glitch;
        public final boolean etech;
        public final boolean pearlescent;
        public final boolean legendary;
        public final boolean effervescent;

        public final int evolveTier;
        public final int glossSeed;
        public final int tagHash;
        public final String chaos;
        public final String visibleRarity;
        public final boolean visiblePseudoBlack;
        public final int visibleEvolveTier;

        private State(String rarity, boolean pseudoBlack, boolean glitch, boolean etech, boolean pearlescent, boolean legendary, boolean effervescent, int evolveTier, int glossSeed, int tagHash, String chaos, String visibleRarity, boolean visiblePseudoBlack, int visibleEvolveTier) {
            this.rarity = rarity == null ? "" : rarity;
            this.pseudoBlack = pseudoBlack;
            this.glitch = glitch;
            this.etech = etech;
            this.pearlescent = pearlescent;
            this.legendary = legendary;
            this.effervescent = effervescent;
            this.evolveTier = evolveTier;
            this.glossSeed = glossSeed;
            this.tagHash = tagHash;
            this.chaos = chaos == null ? "" : chaos;
            this.visibleRarity = visibleRarity == null ? "" : visibleRarity;
            this.visiblePseudoBlack = visiblePseudoBlack;
            this.visibleEvolveTier = visibleEvolveTier;
        }

        /**
         * Only pseudoBlack or a non-empty base rarity count here; the visible fields, flags and
         * tiers are ignored.
         */
        public boolean hasAny() {
            return pseudoBlack || rarity.length() > 0;
        }
    }

    /**
     * Mutable per-stack record. The first five fields form the fingerprint, tagHash catches
     * in-place tag edits, and the two timestamps drive the TTL check and LRU eviction.
     */
    private static final class Entry {
        WeakReference<ItemStack> stack;
        int itemHash;
        int damage;
        int size;
        int tagIdentity;
        int tagHash;
        State state;
        long lastFingerprintMs;
        long lastUsedMs;
    }
}
