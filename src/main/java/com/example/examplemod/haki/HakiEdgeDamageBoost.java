package com.example.examplemod.haki;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

/**
 * Haki Edge: the coating on the weapon's edge. Its boost to all Haki damage grows with the mastery of the
 * track the coating uses; the tooltip names the coating on the edge.
 */
public final class HakiEdgeDamageBoost {
    /** Extra Haki damage per mastery level of the coating's track. */
    private static final float EDGE_PER_MASTERY_LEVEL = 0.02F;

    private HakiEdgeDamageBoost() {
    }

    public static float getHakiDamageMultiplier(EntityPlayer player, ItemStack held) {
        // The stored mode is capped at what the player has unlocked, so a stack coated beyond that
        // counts at the lower track.
        int mode = WeaponHakiHelper.clampModeForPlayer(player, WeaponHakiHelper.getMode(held));
        if (mode <= 0) return 1.0F;
        // At mastery level 10 the multiplier is 1 + 0.02 × 10 = 1.20.
        return 1.0F + EDGE_PER_MASTERY_LEVEL * HakiMasteryData.getMasteryLevel(player, HakiMasteryBenefits.trackForMode(mode));
    }

    public static float applyHakiDamage(EntityPlayer player, ItemStack held, float damage) {
        return damage * getHakiDamageMultiplier(player, held);
    }

    public static void appendTooltip(ItemStack stack, List<String> tooltip) {
        int mode = WeaponHakiHelper.getMode(stack);
        // The tooltip has no player, so it shows the stored mode without capping it.
        if (tooltip == null || mode <= 0) return;
        tooltip.add("\u00a77Haki Edge: " + WeaponHakiHelper.getStyledModeName(null, mode));
    }
}
