/*
 * Builds a single lore page showing an item's equipment enhancement state and plugs it into
 * LorePagesAPI as a provider. register adds the provider at most once, retrying only after a
 * failure. getPages reads level, any pending attempt, max level and rolled stats from
 * HexEquipmentEnhancement, then picks one of three bodies: pending craft, maxed out, or next
 * attempt.
 */
package com.example.examplemod.client;

import com.example.examplemod.api.LorePagesAPI;
import com.example.examplemod.server.HexEquipmentEnhancement;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

/**
 * Client lore page for equipment enhancement, registered through LorePagesAPI.
 */
@SideOnly(Side.CLIENT)
public final class HexEnhancementLoreProvider implements LorePagesAPI.Provider {

    /**
     * Set before the registry call and cleared if that call throws, so a failed registration can
     * be retried later while a successful one is never repeated.
     */
    private static boolean registered;

    private HexEnhancementLoreProvider() {}

    /**
     * Synchronized so that two concurrent callers cannot both pass the flag check and register two
     * providers.
     */
    public static synchronized void register() {
        if (registered) return;
        registered = true;
        try {
            LorePagesAPI.registerProvider(new HexEnhancementLoreProvider());
        } catch (Throwable t) {
            registered = false;
            System.out.println("[HexEquipmentEnhancement] Lore provider registration skipped: " + t);
        }
    }

    @Override
    public List<List<String>> getPages(ItemStack stack, EntityPlayer player) {
        // A null return means no page for this item: a null stack, a level of 0 or below with no
        // pending attempt, or a max level that is not positive.
        if (stack == null) return null;
        int level = HexEquipmentEnhancement.getLevel(stack);
        boolean pending = HexEquipmentEnhancement.isPending(stack);
        if (level <= 0 && !pending) return null;

        String type = HexEquipmentEnhancement.getType(stack);
        int max = HexEquipmentEnhancement.getMaxLevel(stack);
        if (max <= 0) return null;

        List<List<String>> pages = new ArrayList<List<String>>();
        List<String> page = new ArrayList<String>();

        page.add("<shadow><grad #5A3100 #C47A00 #FFD45A #FFF2B0 #C47A00 scroll=0.20 styles=l>EQUIPMENT ENHANCEMENT</grad></shadow>");
        page.add("\u00a77Type: \u00a7f" + displayType(type));
        page.add("\u00a77Level: " + HexEnhancementTooltipHandler.styleLevel(level) + " \u00a77/ " + HexEnhancementTooltipHandler.styleLevel(max));
        double statBonus = HexEquipmentEnhancement.getRolledStatBonusPercent(stack);
        int statCount = HexEquipmentEnhancement.getRolledStatCount(stack);
        if (statCount > 0) {
            page.add("\u00a77Rolled stats: \u00a7a+" + trim(statBonus) + "% \u00a78(" + statCount + " roll" + (statCount == 1 ? "" : "s") + ")");
        } else {
            page.add("\u00a77Rolled stats: \u00a78No eligible rolls found");
        }

        // The pending branch is checked before the max-level branch, so a pending attempt is shown
        // even when the level has already reached max.
        if (pending) {
            int target = HexEquipmentEnhancement.getPendingTarget(stack);
            double chance = HexEquipmentEnhancement.getPendingChance(stack);
            page.add("\u00a76Crafting attempt: \u00a7f+" + level + " \u00a77\u2192 \u00a7e+" + target);
            page.add("\u00a77Success chance: \u00a7e" + trim(chance) + "%");
            page.add("\u00a77Taking the result consumes both donor items.");
            page.add("\u00a77Failure safely keeps the main item at \u00a7f+" + level + "\u00a77.");
        } else if (level >= max) {
            page.add("<grad #FFB300 #FFF0A6 #FFFFFF scroll=0.16 styles=l>Maximum enhancement reached.</grad>");
            page.add("\u00a77This " + displayType(type).toLowerCase() + " cannot be enhanced further.");
        } else {
            int target = level + 1;
            double chance = HexEquipmentEnhancement.getSuccessChancePercent(stack);
            page.add("\u00a77Next attempt: \u00a7f+" + level + " \u00a77\u2192 \u00a7e+" + target);
            page.add("\u00a77Success chance: \u00a7e" + trim(chance) + "%");
            if (statCount > 0) {
                // The bonus is computed for the new level rather than added to the current one.
                // With level 2 and 5 percent per level, (2 + 1) * 5 = 15 is shown as "+15%".
                double nextBonus = (level + 1) * HexEquipmentEnhancement.getStatPercentPerLevel(stack);
                page.add("\u00a77On success: \u00a7a+" + trim(nextBonus) + "% rolled stats");
            }
            page.add("\u00a77Recipe: \u00a7fThis item + 2 unenhanced (+0) copies\u00a77.");
            page.add("\u00a77Same base item only; rarity/custom NBT may differ.");
        }

        page.add("\u00a78Separate from Gem Enhancement.");
        pages.add(page);
        return pages;
    }

    /**
     * Comparing against the literal first means a null type falls through to "Equipment", as does
     * any unrecognised value.
     */
    private static String displayType(String type) {
        if ("weapon".equals(type)) return "Weapon";
        if ("armor".equals(type)) return "Armor";
        if ("accessory".equals(type)) return "Accessory";
        return "Equipment";
    }

    /**
     * Rounds to two decimals half-up, then strips trailing zeros: 12.345 gives "12.35" and 50.0
     * gives "50". toPlainString stops 50 printing as 5E+1 after stripping; NaN and infinities
     * print as "0".
     */
    private static String trim(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0";
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
