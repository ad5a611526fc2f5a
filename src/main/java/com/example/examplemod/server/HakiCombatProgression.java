/*
 * Each award method first passes validHit: server side, both entities present, and no self-hit. It
 * then adds a fixed EXP amount through HakiMasteryData with a source label. awardSkillDamage maps
 * the damage type to a technique id and gives nothing for types that are not known techniques.
 * When a coating mode above 0 is passed, it also feeds that mode's mastery track, labelled with
 * the technique.
 */
package com.example.examplemod.server;

import com.example.examplemod.haki.HakiMasteryBenefits;
import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.WeaponHakiHelper;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;

/** The Haki EXP that fighting gives: weapon training, coated hits and technique damage. */
public final class HakiCombatProgression {
    /** EXP per hit, in one place. */
    private static final long UNCOATED_AWAKENING_EXP = 2L;
    private static final long SWORD_STYLE_EXP = 1L;
    private static final long COATED_HIT_EXP = 5L;
    private static final long SKILL_TRACK_EXP = 8L;
    private static final long SKILL_TECHNIQUE_EXP = 10L;

    private HakiCombatProgression() {
    }

    /** The Haki technique id a damage type belongs to, or "" (the plain coating layers are no technique). */
    public static String techniqueFromDamageType(String damageType) {
        // Returning "" instead of null lets callers simply test the length.
        if (damageType == null) return "";
        String id = HakiMasteryData.normalizeTechnique(damageType);
        return HakiMasteryData.isKnownTechnique(id) ? id : "";
    }

    public static void awardSwordStyleWeaponTraining(EntityPlayer player, EntityLivingBase target) {
        // Only the held item is checked, and only items canSwordSlashWith accepts earn sword-style
        // EXP.
        if (!validHit(player, target) || !WeaponHakiHelper.canSwordSlashWith(player.func_70694_bm())) return;
        HakiMasteryData.addSwordStyleExp(player, SWORD_STYLE_EXP, "weapon_training");
    }

    /** Uncoated weapon hits awaken Armament Haki. */
    public static void awardUncoatedWeaponTraining(EntityPlayer player, EntityLivingBase target) {
        if (!validHit(player, target)) return;
        HakiMasteryData.addArmamentAwakeningExp(player, UNCOATED_AWAKENING_EXP, "weapon_training");
    }

    public static void awardCoatedMeleeHit(EntityPlayer player, EntityLivingBase target, int mode) {
        // A mode of 0 or less counts as uncoated and earns nothing here.
        if (!validHit(player, target) || mode <= 0) return;
        HakiMasteryData.addMasteryExp(player, HakiMasteryBenefits.trackForMode(mode), COATED_HIT_EXP, "coated_hit");
    }

    public static void awardSkillDamage(EntityPlayer player, EntityLivingBase target, String damageType, int mode) {
        String technique = techniqueFromDamageType(damageType);
        if (!validHit(player, target) || technique.length() == 0) return;
        HakiMasteryData.addTechniqueExp(player, technique, SKILL_TECHNIQUE_EXP);
        // Example: a known technique hit in mode 2 gives 10 technique EXP plus 8 on mode 2's
        // track. The same hit in mode 0 gives only the 10.
        if (mode > 0) HakiMasteryData.addMasteryExp(player, HakiMasteryBenefits.trackForMode(mode), SKILL_TRACK_EXP, technique);
    }

    /**
     * The client-side world check keeps EXP from being added on the client copy of the player.
     */
    private static boolean validHit(EntityPlayer player, EntityLivingBase target) {
        return player != null && target != null && target != player && player.field_70170_p != null
                && !player.field_70170_p.field_72995_K;
    }
}
