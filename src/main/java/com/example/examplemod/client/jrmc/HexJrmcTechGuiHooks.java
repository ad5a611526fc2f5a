/*
 * Answers JRMCore's damage and Ki-cost queries. All four public entry points funnel into one
 * private method and differ only in which stat they ask for. A Hex tech's value is computed for
 * the local client player. Any other tech, or a Hex tech whose value comes out zero or less, falls
 * back to JRMCore's own method, invoked reflectively with the original arguments.
 */
package com.example.examplemod.client.jrmc;

import com.example.examplemod.compat.jrmc.HexJrmcSkillValues;
import com.example.examplemod.compat.jrmc.HexJrmcTechBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;

/**
 * JRMCore's tech screens and its charge bar ask JRMCoreH.techDBCdmg / techDBCkic for a tech's damage and Ki cost
 * (JRMCoreGuiDebugTransformer sends those calls here): a Hex tech shows its full-charge values from
 * HexJrmcSkillValues, any other tech JRMCore's own.
 */
public final class HexJrmcTechGuiHooks {

    private HexJrmcTechGuiHooks() {
    }

    public static int techDamage(String[] tech, int value, byte[] attributes) {
        return value(tech, value, attributes, true);
    }

    public static int techKiCost(String[] tech, int value, byte[] attributes) {
        return value(tech, value, attributes, false);
    }

    public static int techDamageChargeBar(String[] tech, int value, byte[] attributes) {
        return value(tech, value, attributes, true);
    }

    public static int techKiCostChargeBar(String[] tech, int value, byte[] attributes) {
        return value(tech, value, attributes, false);
    }

    /**
     * The damage flag picks both the Hex value source and the JRMCore method name, so the damage
     * and Ki paths stay symmetric.
     */
    private static int value(String[] tech, int value, byte[] attributes, boolean damage) {
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer player = mc == null ? null : mc.field_71439_g;
        // The tech name is element 0; a null or empty array leaves it null.
        String name = tech == null || tech.length == 0 ? null : tech[0];
        // Hex values are computed per player, so without a client player the JRMCore value is
        // used.
        if (player != null && HexJrmcTechBridge.normalizeTechId(name) != null) {
            // Damage arrives as a float and is rounded to the nearest int, e.g. 1234.5 becomes
            // 1235; Ki cost is already an int.
            int hex = damage ? Math.round(HexJrmcSkillValues.fullChargeDamage(player, name))
                    : HexJrmcSkillValues.fullChargeKiCost(player, name);
            // Zero or less falls through to JRMCore's value rather than showing 0.
            if (hex > 0) return hex;
        }
        try {
            // The JRMCore method is looked up on every call and invoked statically with the
            // caller's arguments unchanged.
            return (Integer) Class.forName("JinRyuu.JRMCore.JRMCoreH")
                    .getMethod(damage ? "techDBCdmg" : "techDBCkic", String[].class, int.class, byte[].class)
                    .invoke(null, tech, value, attributes);
        } catch (Throwable t) {
            // Any failure, including JRMCore being absent or a null result failing to unbox, shows
            // 0.
            return 0;
        }
    }
}
