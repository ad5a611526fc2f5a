package com.example.examplemod.haki;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

/**
 * Haki Edge: a weapon's own boost to all its Haki damage, a percent stored on the item ("HexHakiEdge").
 */
public final class HakiEdgeDamageBoost {
    public static final String TAG_EDGE = "HexHakiEdge";

    private HakiEdgeDamageBoost() {
    }

    public static float getHakiDamageMultiplier(EntityPlayer player, ItemStack held) {
        return 1.0F + getEdgePercent(held) / 100.0F;
    }

    public static float applyHakiDamage(EntityPlayer player, ItemStack held, float damage) {
        return damage * getHakiDamageMultiplier(player, held);
    }

    public static void appendTooltip(ItemStack stack, List<String> tooltip) {
        float pct = getEdgePercent(stack);
        if (tooltip == null || pct <= 0.0F) return;
        tooltip.add("<grad #7A5CFF #B8FFF0 #FFFFFF>Haki Edge</grad> \u00a7d+" + trim(pct) + "% \u00a77Haki damage");
    }

    private static float getEdgePercent(ItemStack stack) {
        if (stack == null || !stack.func_77942_o()) return 0.0F;
        return Math.max(0.0F, stack.func_77978_p().func_74760_g(TAG_EDGE));
    }

    private static String trim(float value) {
        return value == Math.floor(value) ? String.valueOf((int) value) : String.valueOf(Math.round(value * 10.0F) / 10.0F);
    }
}
