package com.example.examplemod.command;

import com.example.examplemod.api.HexScriptEntity;
import com.example.examplemod.server.HexDBCPlayerEnergy;
import com.example.examplemod.server.HexPlayerStats;
import com.example.examplemod.server.HexSkillDamageSource;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Black Coffin casts fired from a JRMC tech slot: the coffin closes on the caster's look target and strikes it
 * once. Forms: normal, chant (full incantation, held charge) and thirdform (held charge).
 */
public final class CommandBlackCoffin {
    /**
     * Reported only through the getters below; the casts here do not read these values.
     */
    private static final int CHANT_CHARGE_TICKS = 60;
    private static final int THIRD_FORM_CHARGE_TICKS = 100;
    private static final double RANGE = 24.0D;

    private CommandBlackCoffin() {
    }

    public static int getHeldChantChargeTicks() {
        return CHANT_CHARGE_TICKS;
    }

    public static int getHeldThirdFormChargeTicks() {
        return THIRD_FORM_CHARGE_TICKS;
    }

    /** Casts the form on the look target with the damage the JRMC calculation gave; the Ki was paid by the tech. */
    public static boolean triggerJrmcTechCast(EntityPlayerMP player, String form, float exactDamage, boolean fromJrmcTech) {
        // Refuses a null player or world, the client world, and damage of zero or less.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K || exactDamage <= 0.0F) return false;
        // With no living target within 24 blocks of the look, nothing is struck and false is
        // returned.
        EntityLivingBase target = HexScriptEntity.findLookTarget(player, RANGE);
        if (target == null) return false;
        // One hit with the given damage; no Ki is taken here.
        target.func_70097_a(new HexSkillDamageSource("hexblackcoffin", player, "Black Coffin", variantName(form)), exactDamage);
        player.field_70170_p.func_72956_a(player, "mob.wither.shoot", 0.8F, 0.6F);
        return true;
    }

    /** A held (charged) cast: the chant, or the third form; the hold already scaled the JRMC damage. */
    public static boolean triggerCurrentHeldCastJrmc(EntityPlayerMP player, boolean thirdForm, int heldTicks, float exactDamage) {
        // heldTicks only has to be positive; it does not change the damage.
        if (heldTicks <= 0) return false;
        return triggerJrmcTechCast(player, thirdForm ? "thirdform" : "chant", exactDamage, true);
    }

    public static float getJrmcTechDamage(EntityPlayer player, String form) {
        if (player == null) return 0.0F;
        HexPlayerStats.Snapshot stats = HexPlayerStats.snapshot(player);
        double strength = stats == null ? 0.0D : Math.max(0.0D, stats.getStatEffective("str"));
        // A missing or negative strength counts as 0, which leaves 5000. Strength 100 gives 5000 +
        // 1600 = 6600, times 1.5 for the chant = 9900.
        return (float) ((5000.0D + strength * 16.0D) * formFactor(form));
    }

    public static int getJrmcTechKiCost(EntityPlayer player, String form) {
        if (player == null) return 0;
        int max = Math.max(0, HexDBCPlayerEnergy.getKiMax(player));
        double factor = formFactor(form);
        // The larger of a flat 150 × factor and 12% × factor of max Ki, before the DBC reduction.
        // Max 10000 with the chant gives max(225, 1800) = 1800.
        int base = Math.max((int) Math.round(150 * factor), Math.round(max * (float) (0.12D * factor)));
        return HexDBCPlayerEnergy.applyDbcSkillKiReduction(player, base);
    }

    /**
     * A null or unknown form counts as the normal form: factor 1 and no variant name.
     */
    private static double formFactor(String form) {
        if ("thirdform".equals(form)) return 2.0D;
        if ("chant".equals(form)) return 1.5D;
        return 1.0D;
    }

    private static String variantName(String form) {
        if ("thirdform".equals(form)) return "3rd Form";
        if ("chant".equals(form)) return "Full Incantation";
        return "";
    }
}
