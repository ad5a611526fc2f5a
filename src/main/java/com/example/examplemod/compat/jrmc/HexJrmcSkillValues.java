/*
 * Maps a JRMC technique id to the full-charge damage or ki cost reported by the Black Coffin
 * command or the Dragon Fist API. Each lookup first resolves the caller's id or name through
 * `HexJrmcTechBridge` for that player. The resolved id then picks a provider and a variant key.
 * Both methods use the same id-to-variant table, so a new technique must be added to both to stay
 * consistent. A null player, an id that does not resolve, or an unrecognised id all give zero.
 */
package com.example.examplemod.compat.jrmc;

import com.example.examplemod.api.HexDragonFistAPI;
import com.example.examplemod.command.CommandBlackCoffin;

import net.minecraft.entity.player.EntityPlayer;

public final class HexJrmcSkillValues {

    private HexJrmcSkillValues() {
    }

    /**
     * Returns 0 for anything not listed. For example, "dragon_fist_loop" asks the Dragon Fist API
     * for the "loop" variant.
     */
    public static float fullChargeDamage(EntityPlayer player, String idOrName) {
        String id = HexJrmcTechBridge.effectiveTechIdForPlayer(player, idOrName);
        // The player is checked only after resolving, so the bridge itself may receive a null
        // player.
        if (id == null || player == null) {
            return 0f;
        }
        if ("black_coffin".equals(id)) {
            return CommandBlackCoffin.getJrmcTechDamage(player, "normal");
        }
        if ("black_coffin_chant".equals(id)) {
            return CommandBlackCoffin.getJrmcTechDamage(player, "chant");
        }
        // The plain third form and its evolution share the "thirdform" variant, so they report the
        // same value.
        if ("black_coffin_third_form".equals(id)
                || "black_coffin_third_form_evolution".equals(id)) {
            return CommandBlackCoffin.getJrmcTechDamage(player, "thirdform");
        }
        if ("dragon_fist_rush".equals(id)) {
            return HexDragonFistAPI.getJrmcTechDamage(player, "rush");
        }
        if ("dragon_fist_loop".equals(id)) {
            return HexDragonFistAPI.getJrmcTechDamage(player, "loop");
        }
        if ("dragon_fist_blast".equals(id)) {
            return HexDragonFistAPI.getJrmcTechDamage(player, "blast");
        }
        // Every branch uses exact equality, so the plain "dragon_fist" id never catches the rush,
        // loop or blast ids, whatever the order.
        if ("dragon_fist".equals(id)) {
            return HexDragonFistAPI.getJrmcTechDamage(player, "normal");
        }
        return 0f;
    }

    /**
     * Uses the same branches and variant keys as `fullChargeDamage`, but returns an integer ki
     * cost.
     */
    public static int fullChargeKiCost(EntityPlayer player, String idOrName) {
        String id = HexJrmcTechBridge.effectiveTechIdForPlayer(player, idOrName);
        if (id == null || player == null) {
            return 0;
        }
        if ("black_coffin".equals(id)) {
            return CommandBlackCoffin.getJrmcTechKiCost(player, "normal");
        }
        if ("black_coffin_chant".equals(id)) {
            return CommandBlackCoffin.getJrmcTechKiCost(player, "chant");
        }
        if ("black_coffin_third_form".equals(id)
                || "black_coffin_third_form_evolution".equals(id)) {
            return CommandBlackCoffin.getJrmcTechKiCost(player, "thirdform");
        }
        if ("dragon_fist_rush".equals(id)) {
            return HexDragonFistAPI.getJrmcTechKiCost(player, "rush");
        }
        if ("dragon_fist_loop".equals(id)) {
            return HexDragonFistAPI.getJrmcTechKiCost(player, "loop");
        }
        if ("dragon_fist_blast".equals(id)) {
            return HexDragonFistAPI.getJrmcTechKiCost(player, "blast");
        }
        if ("dragon_fist".equals(id)) {
            return HexDragonFistAPI.getJrmcTechKiCost(player, "normal");
        }
        return 0;
    }
}
