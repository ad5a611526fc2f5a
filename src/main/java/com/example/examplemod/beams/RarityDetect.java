/*
 * Finds an item's rarity word by scanning the string list "Lore" under its "display" compound,
 * after each line has had its formatting codes, angle-bracket tags, star glyphs and extra
 * whitespace removed. For the base rarity, a "[pseudoblackbase: X]" tag anywhere in the lore wins
 * over a plain rarity line. fromStack reports "black" whenever a pseudo black line or that tag is
 * present. Every matched word is lowercased and mapped to one spelling before it is returned.
 */
package com.example.examplemod.beams;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * Reads an item's rarity word (common ... black, effervescent_) from its display lore.
 */
public final class RarityDetect {

    /**
     * A section sign plus the single character after it, or any <...> tag; clean deletes both
     * before matching.
     */
    private static final Pattern CODES = Pattern.compile("\\u00A7.|<[^>]+>");
    private static final Pattern P_PSEUDO_BLACK_BASE = Pattern.compile("\\[\\s*pseudoblackbase\\s*:\\s*([^\\]]+)\\]", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_PSEUDO_BLACK = Pattern.compile("^pseudo\\s*black(?:\\s+evolved)?$", Pattern.CASE_INSENSITIVE);
    /**
     * The whole cleaned line must be the word, optionally bracketed, after "rarity:", or followed
     * by "evolved"; "[Rarity: Legend] evolved" yields "Legend", which normalize turns into
     * "legendary".
     */
    private static final Pattern P_RARITY = Pattern.compile("^\\[?\\s*(?:rarity\\s*:\\s*)?(common|uncommon|rare|e[- ]?tech|epic|legend(?:ary)?|pearlescent|seraph|glitch|effervescent(?:\\+|_)?|black)\\s*\\]?(?:\\s+evolved)?$", Pattern.CASE_INSENSITIVE);

    private RarityDetect() {}

    /** The rarity the item shows: black for a pseudo black overlay, otherwise its base rarity. */
    public static String fromStack(ItemStack stack) {
        return hasPseudoBlackOverlay(stack) ? "black" : baseRarityFromStack(stack);
    }

    /** The rarity under any pseudo black overlay; "" when the lore names none. */
    public static String baseRarityFromStack(ItemStack stack) {
        NBTTagList lore = lore(stack);
        // The tag loop runs over all lines first, so a base tag beats a plain rarity line that
        // comes earlier in the lore.
        for (int i = 0; i < lore.func_74745_c(); i++) {
            Matcher base = P_PSEUDO_BLACK_BASE.matcher(clean(lore.func_150307_f(i)));
            if (base.find()) return normalize(base.group(1));
        }
        for (int i = 0; i < lore.func_74745_c(); i++) {
            Matcher m = P_RARITY.matcher(clean(lore.func_150307_f(i)));
            // matches() needs the whole line, so "common sword" is not taken as a rarity.
            if (m.matches()) return normalize(m.group(1));
        }
        return "";
    }

    public static boolean hasPseudoBlackOverlay(ItemStack stack) {
        NBTTagList lore = lore(stack);
        for (int i = 0; i < lore.func_74745_c(); i++) {
            String line = clean(lore.func_150307_f(i));
            // The pseudo black pattern must fill the line, while the base tag may sit anywhere
            // inside it.
            if (P_PSEUDO_BLACK.matcher(line).matches() || P_PSEUDO_BLACK_BASE.matcher(line).find()) return true;
        }
        return false;
    }

    private static NBTTagList lore(ItemStack stack) {
        NBTTagCompound tag = stack == null ? null : stack.func_77978_p();
        // A null stack, no tag, or a "display" entry that is not a compound (type 10) gives an
        // empty list, so the callers' loops run zero times.
        if (tag == null || !tag.func_150297_b("display", 10)) return new NBTTagList();
        return tag.func_74775_l("display").func_150295_c("Lore", 8);
    }

    private static String clean(String line) {
        String out = CODES.matcher(line == null ? "" : line).replaceAll("");
        // Star glyphs and no-break spaces become plain spaces so they cannot break the anchored
        // patterns.
        out = out.replace('\u2726', ' ').replace('\u2605', ' ').replace('\u2606', ' ').replace('\u00A0', ' ');
        return out.replaceAll("\\s+", " ").trim();
    }

    private static String normalize(String word) {
        // "E Tech" becomes "e_tech" here and "etech" below.
        String out = word.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        if ("legend".equals(out)) return "legendary";
        if ("e-tech".equals(out) || "e_tech".equals(out)) return "etech";
        // Both "effervescent+" and "effervescent_" come out as "effervescent_"; a bare
        // "effervescent" is returned unchanged.
        if ("effervescent+".equals(out)) return "effervescent_";
        return out;
    }
}
