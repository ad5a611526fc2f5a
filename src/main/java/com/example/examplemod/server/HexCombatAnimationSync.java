/*
 * Forwards sword-skill animation phases (charge, cast, impact, cancel) as sync packets, using send
 * as the single path. It drops the call unless the entity is alive in a server-side world, and
 * converts the power into a 0–100 percentage before the packet is built.
 */
package com.example.examplemod.server;

import com.example.examplemod.haki.SwordSkillAnimationTypes;
import com.example.examplemod.network.PacketSwordSkillAnimationSync;

import net.minecraft.entity.EntityLivingBase;

public final class HexCombatAnimationSync {
    private HexCombatAnimationSync() {
    }

    public static void charge(EntityLivingBase living, int type, float power) {
        send(living, SwordSkillAnimationTypes.PHASE_CHARGE, type, power, false);
    }

    public static void cast(EntityLivingBase living, int type, float power) {
        send(living, SwordSkillAnimationTypes.PHASE_CAST, type, power, false);
    }

    public static void impact(EntityLivingBase living, int type, float intensity, boolean finisher) {
        send(living, SwordSkillAnimationTypes.PHASE_IMPACT, type, intensity, finisher);
    }

    public static void cancel(EntityLivingBase living, int type) {
        send(living, SwordSkillAnimationTypes.PHASE_CANCEL, type, 0.0F, false);
    }

    public static void send(EntityLivingBase living, int phase, int type, float power, boolean finisher) {
        if (living == null || living.field_70170_p == null || living.field_70170_p.field_72995_K
                || living.field_70128_L) {
            return;
        }
        // Power 0.734 becomes 73, 1.5 clamps to 100 and negative values give 0. NaN passes through
        // the clamp and rounds to 0.
        int percent = Math.round(clamp(power, 0.0F, 1.0F) * 100.0F);
        PacketSwordSkillAnimationSync.send(living, phase, type, percent, finisher);
    }

    /**
     * Uses comparisons only, so a NaN input is returned unchanged.
     */
    private static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }
}
