/*
 * applyCooldownReduction collects every non-null stack in the main inventory and armour slots. It
 * strips formatting codes from each lore line, lowercases it, and sums the percentages REDUCTION
 * finds, then scales the tick count by the total. hasNextGenOrb runs over the same stacks,
 * matching cleaned display names instead. Both start from carried, so a player without an
 * inventory yields no reduction and no orb.
 */
package com.example.examplemod.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * Cooldown reduction from what a player carries: lore lines "Cooldown Reduction: N%" add up; and whether the
 * player carries a NextGen orb.
 */
public final class HexCooldownReductionHelper {
    /**
     * A section sign followed by any one character is removed, so colour codes inside a lore line
     * do not break the match.
     */
    private static final Pattern CODES = Pattern.compile("\u00a7.");
    /**
     * Applied to lowercased text: the phrase, any non-digits, then a whole or decimal number and a
     * percent sign. Only the first match on each line is counted.
     */
    private static final Pattern REDUCTION = Pattern.compile("cooldown reduction[^0-9]*([0-9]+(?:\\.[0-9]+)?)\\s*%");

    private HexCooldownReductionHelper() {}

    public static int applyCooldownReduction(EntityLivingBase owner, int ticks) {
        if (!(owner instanceof EntityPlayer) || ticks <= 0) return ticks;
        double percent = 0.0D;
        List<ItemStack> carried = carried((EntityPlayer) owner);
        for (int i = 0; i < carried.size(); i++) {
            List<String> lore = lore(carried.get(i));
            for (int j = 0; j < lore.size(); j++) {
                Matcher m = REDUCTION.matcher(visible(lore.get(j)));
                if (m.find()) percent += Double.parseDouble(m.group(1));
            }
        }
        // Example: lines of 20% and 15.5% over 100 ticks give 100 × 0.645 = 64.5, rounded to 65. A
        // total of 100% or more gives 0.
        if (percent <= 0.0D) return ticks;
        return Math.max(0, (int) Math.round(ticks * (1.0D - percent / 100.0D)));
    }

    public static boolean hasNextGenOrb(EntityPlayer player) {
        List<ItemStack> carried = carried(player);
        for (int i = 0; i < carried.size(); i++) {
            // Spaces and hyphens are dropped after lowercasing, so "Next-Gen Orb" becomes
            // "nextgenorb".
            String name = visible(carried.get(i).func_82833_r()).replace(" ", "").replace("-", "");
            if (name.contains("nextgenorb")) return true;
        }
        return false;
    }

    /** The main inventory and the armor. */
    private static List<ItemStack> carried(EntityPlayer player) {
        List<ItemStack> out = new ArrayList<ItemStack>();
        if (player == null || player.field_71071_by == null) return out;
        // The hotbar is part of the main inventory array. Null arrays or slots are skipped.
        ItemStack[][] parts = new ItemStack[][] { player.field_71071_by.field_70462_a, player.field_71071_by.field_70460_b };
        for (int p = 0; p < parts.length; p++) {
            if (parts[p] == null) continue;
            for (int i = 0; i < parts[p].length; i++) if (parts[p][i] != null) out.add(parts[p][i]);
        }
        return out;
    }

    private static List<String> lore(ItemStack stack) {
        List<String> out = new ArrayList<String>();
        NBTTagCompound tag = stack.func_77978_p();
        // Only a compound "display" (NBT type 10) with a string-list "Lore" (type 8) is read.
        // Anything else gives no lines.
        if (tag == null || !tag.func_150297_b("display", 10)) return out;
        NBTTagList lore = tag.func_74775_l("display").func_150295_c("Lore", 8);
        for (int i = 0; i < lore.func_74745_c(); i++) out.add(lore.func_150307_f(i));
        return out;
    }

    private static String visible(String text) {
        return text == null ? "" : CODES.matcher(text).replaceAll("").toLowerCase(Locale.ROOT);
    }
}
