package com.example.examplemod.server;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/**
 * The mod's CustomNPCs (Kamkeel) item attribute for Haki: "hex.HakiDamage", a percent stored like the other
 * attributes in RPGCore.Attributes, summed over the held item and the worn armor whose requirements are met.
 */
public final class HexKamAttributes {
    public static final String ATTR_HAKI_DAMAGE = "hex.HakiDamage";

    private HexKamAttributes() {
    }

    public static float applyHakiDamageBoost(EntityPlayer player, float amount) {
        if (player == null || amount <= 0.0F || Float.isNaN(amount) || Float.isInfinite(amount)) return amount;
        double pct = 0.0D;
        pct += readPercent(player, player.func_70694_bm());
        ItemStack[] armor = player.field_71071_by == null ? null : player.field_71071_by.field_70460_b;
        for (int i = 0; armor != null && i < armor.length; i++) pct += readPercent(player, armor[i]);
        // Percents from all items add up, and the factor never goes below 0. 25% and 10% multiply
        // by 1.35; -150% gives 0.
        double out = amount * Math.max(0.0D, 1.0D + pct / 100.0D);
        // Large boosts clamp at Float.MAX_VALUE instead of becoming infinity.
        return out > Float.MAX_VALUE ? Float.MAX_VALUE : (float) out;
    }

    private static double readPercent(EntityPlayer player, ItemStack item) {
        // Items whose requirements the player doesn't meet add nothing.
        if (item == null || !item.func_77942_o() || !HexHunterAttributes.requirementsMet(player, item)) return 0.0D;
        NBTTagCompound attributes = item.func_77978_p().func_74775_l("RPGCore").func_74775_l("Attributes");
        // Type 99 accepts any numeric tag.
        return attributes.func_150297_b(ATTR_HAKI_DAMAGE, 99) ? attributes.func_74769_h(ATTR_HAKI_DAMAGE) : 0.0D;
    }
}
