/*
 * Tracks a per-entity poise meter in the target's entity NBT and triggers a stagger when the meter
 * is emptied. Both public hit entry points turn a weapon mode or damage type into a poise amount
 * and pass it to applyRaw. applyRaw and the getters call refresh first, which syncs the stored
 * maximum with HakiTargetStrength and applies any regeneration. The stored last-hit tick is shared
 * by regeneration and by the same-tick duplicate check. reset clears every key, so the next
 * refresh starts the target again at full poise.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.haki.TechniqueMasteryEffects;
import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;

public final class HakiPoiseSystem {
    private static final String TAG_CURRENT = "HexHakiPoise";
    private static final String TAG_MAX = "HexHakiPoiseMax";
    private static final String TAG_LAST_HIT = "HexHakiPoiseLastHit";
    private static final String TAG_LAST_BREAK = "HexHakiPoiseLastBreak";
    private static final String TAG_LAST_ATTACKER = "HexHakiPoiseLastAttacker";
    private static final String TAG_LAST_TYPE = "HexHakiPoiseLastType";
    /**
     * Ticks after the last recorded hit before poise starts to refill.
     */
    private static final int REGEN_DELAY = 45;

    private HakiPoiseSystem() {
    }

    /**
     * A mode above zero costs 6 poise and any other mode costs 4, all under the fixed type
     * "weapon_melee".
     */
    public static boolean applyWeaponHit(EntityPlayer attacker, EntityLivingBase target, int mode) {
        float amount = mode > 0 ? 6.0F : 4.0F;
        return applyRaw(attacker, target, "weapon_melee", amount);
    }

    /**
     * An unrecognised damage type gives an empty technique, so the base of 6 is used, no mastery
     * multiplier is applied, and the raw damage type becomes the duplicate-check key.
     */
    public static boolean applyTechniqueHit(EntityPlayer attacker, EntityLivingBase target, String damageType) {
        String technique = HakiCombatProgression.techniqueFromDamageType(damageType);
        float base = basePoiseDamage(damageType, technique);
        if (technique.length() > 0) {
            base *= TechniqueMasteryEffects.getPoiseDamageMultiplier(attacker, technique);
        }
        return applyRaw(attacker, target, technique.length() > 0 ? technique : damageType, base);
    }

    /**
     * Calls refresh before reading, so the value includes pending regeneration and this getter
     * also writes to the target's data.
     */
    public static float getCurrentPoise(EntityLivingBase target) {
        if (target == null) {
            return 0.0F;
        }
        NBTTagCompound data = HexUnifiedNBT.entityData(target);
        refresh(target, data, worldTick(target));
        return data.func_74760_g(TAG_CURRENT);
    }

    public static float getMaximumPoise(EntityLivingBase target) {
        if (target == null) {
            return 0.0F;
        }
        NBTTagCompound data = HexUnifiedNBT.entityData(target);
        refresh(target, data, worldTick(target));
        return data.func_74760_g(TAG_MAX);
    }

    /**
     * With the keys gone, the next refresh stores the computed maximum and fills current poise to
     * it.
     */
    public static void reset(EntityLivingBase target) {
        if (target == null) {
            return;
        }
        NBTTagCompound data = HexUnifiedNBT.entityData(target);
        data.func_82580_o(TAG_CURRENT);
        data.func_82580_o(TAG_MAX);
        data.func_82580_o(TAG_LAST_HIT);
        data.func_82580_o(TAG_LAST_BREAK);
        data.func_82580_o(TAG_LAST_ATTACKER);
        data.func_82580_o(TAG_LAST_TYPE);
    }

    /**
     * Returns true only when this hit both empties poise and falls outside the break cooldown.
     * Client-side worlds, self-hits and non-positive amounts do nothing.
     */
    private static boolean applyRaw(EntityPlayer attacker, EntityLivingBase target, String type, float amount) {
        if (attacker == null || target == null || target == attacker || amount <= 0.0F) {
            return false;
        }
        if (target.field_70170_p == null || target.field_70170_p.field_72995_K) {
            return false;
        }
        NBTTagCompound data = HexUnifiedNBT.entityData(target);
        long now = worldTick(target);
        refresh(target, data, now);

        String attackerKey = attacker.func_110124_au().toString();
        String safeType = type == null ? "unknown" : type;
        // Ignore a repeated hit of the same type by the same attacker within one tick
        if (now == data.func_74763_f(TAG_LAST_HIT)
                && attackerKey.equals(data.func_74779_i(TAG_LAST_ATTACKER))
                && safeType.equals(data.func_74779_i(TAG_LAST_TYPE))) {
            return false;
        }
        data.func_74772_a(TAG_LAST_HIT, now);
        data.func_74778_a(TAG_LAST_ATTACKER, attackerKey);
        data.func_74778_a(TAG_LAST_TYPE, safeType);

        // Example with max 100, current 5 and an amount of 6: current becomes 0, so the hit goes
        // on to the break logic.
        float max = data.func_74760_g(TAG_MAX);
        float current = Math.max(0.0F, data.func_74760_g(TAG_CURRENT) - amount);
        data.func_74776_a(TAG_CURRENT, current);
        if (current > 0.0F) {
            return false;
        }

        boolean boss = HakiTargetStrength.isBoss(target);
        // Cooldown in ticks between breaks: 80 for bosses, 65 for players and 48 otherwise. A
        // stored break tick of 0 counts as never broken.
        long breakCooldown = boss ? 80L : target instanceof EntityPlayer ? 65L : 48L;
        long lastBreak = data.func_74763_f(TAG_LAST_BREAK);
        if (lastBreak > 0L && now - lastBreak < breakCooldown) {
            // Inside the cooldown, the meter is refilled to 12% of max (at least 1) without a
            // stagger, so poise cannot sit at zero. With max 100 that is 12.
            data.func_74776_a(TAG_CURRENT, Math.max(1.0F, max * 0.12F));
            return false;
        }
        data.func_74772_a(TAG_LAST_BREAK, now);
        // A real break refills to 58% of max for bosses and 42% otherwise. With max 100 that is 58
        // or 42.
        data.func_74776_a(TAG_CURRENT, Math.max(1.0F, max * (boss ? 0.58F : 0.42F)));
        stagger(target, boss);
        return true;
    }

    /**
     * Keeps the stored max unless it differs from the computed one by more than the larger of 8
     * and 20% of the computed value. Stored 100 against computed 115 is kept (15 < 23). Against
     * 130 it is replaced (30 > 26), and current is clamped into the new range.
     */
    private static void refresh(EntityLivingBase target, NBTTagCompound data, long now) {
        float computedMax = (float) HakiTargetStrength.poiseMaximum(target);
        float storedMax = data.func_74760_g(TAG_MAX);
        if (storedMax <= 0.0F || Math.abs(storedMax - computedMax) > Math.max(8.0F, computedMax * 0.20F)) {
            data.func_74776_a(TAG_MAX, computedMax);
            if (!data.func_150297_b(TAG_CURRENT, 99)) {
                data.func_74776_a(TAG_CURRENT, computedMax);
            } else {
                data.func_74776_a(TAG_CURRENT, Math.min(computedMax, Math.max(0.0F, data.func_74760_g(TAG_CURRENT))));
            }
        }
        // Fills current poise to the max when no current value is stored at all.
        if (!data.func_150297_b(TAG_CURRENT, 99)) {
            data.func_74776_a(TAG_CURRENT, data.func_74760_g(TAG_MAX));
        }

        // Poise regenerates only after REGEN_DELAY ticks without a hit
        long last = data.func_74763_f(TAG_LAST_HIT);
        if (last <= 0L || now - last <= REGEN_DELAY) {
            return;
        }
        // Non-boss example with max 100: last hit at 1000 and now 1050 gives elapsed 5, so regen
        // is 100 × 0.016 × 5 = 8.
        long elapsed = now - last - REGEN_DELAY;
        float max = data.func_74760_g(TAG_MAX);
        float rate = HakiTargetStrength.isBoss(target) ? 0.020F : 0.016F;
        float regen = max * rate * elapsed;
        if (regen > 0.0F) {
            data.func_74776_a(TAG_CURRENT, Math.min(max, data.func_74760_g(TAG_CURRENT) + regen));
            // Moving the last-hit tick to now minus the delay makes the next refresh count only
            // the ticks after this one, so regeneration is not added twice.
            data.func_74772_a(TAG_LAST_HIT, now - REGEN_DELAY);
        }
    }

    /**
     * Each effect sits in its own try block so that a failure in one still lets the later ones
     * run.
     */
    private static void stagger(EntityLivingBase target, boolean boss) {
        // Durations in ticks: 7 for bosses, 8 for players and 14 otherwise. Bosses get lower
        // amplifiers.
        int duration = boss ? 7 : target instanceof EntityPlayer ? 8 : 14;
        int amplifier = boss ? 2 : 4;
        try {
            target.func_70690_d(new PotionEffect(Potion.field_76421_d.field_76415_H, duration, amplifier, true));
            target.func_70690_d(new PotionEffect(Potion.field_76437_t.field_76415_H, duration, boss ? 0 : 1, true));
        } catch (Throwable ignored) {
        }
        try {
            // Horizontal motion is cut to 20% and upward motion is capped at 0.08, and the last
            // assignment flags the velocity change.
            target.field_70159_w *= 0.20D;
            target.field_70181_x = Math.min(target.field_70181_x, 0.08D);
            target.field_70179_y *= 0.20D;
            target.field_70133_I = true;
        } catch (Throwable ignored) {
        }
        try {
            // Clears the mob's attack target.
            if (target instanceof EntityLiving) {
                ((EntityLiving) target).func_70624_b(null);
            }
        } catch (Throwable ignored) {
        }
        try {
            if (target instanceof EntityPlayer) {
                ((EntityPlayer) target).func_71034_by();
            }
        } catch (Throwable ignored) {
        }
        try {
            // Both particles spawn at 55% of the target's height, and the sound is pitched lower
            // for bosses.
            HexModernParticleAPI.spawnAtAlpha(target.field_70170_p, "sonic_boom",
                    target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v,
                    1, 0.0D, 0.0D, 0.72D, 0xE8E8FF, 0.78D, 12, true);
            HexModernParticleAPI.spawnAtAlpha(target.field_70170_p, "flash",
                    target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v,
                    1, 0.0D, 0.0D, 0.68D, 0xFFD26A, 0.66D, 9, true);
            target.field_70170_p.func_72908_a(target.field_70165_t, target.field_70163_u, target.field_70161_v,
                    "random.anvil_land", 0.42F, boss ? 0.82F : 1.05F);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Matches the technique first, and some techniques then look at the lowercase damage type. For
     * "dragon_twister", a type containing "_9" gives 30 instead of 12. Any type containing
     * "hexasura" is then scaled by 1.35, so that 30 becomes 40.5.
     */
    private static float basePoiseDamage(String damageType, String technique) {
        String type = damageType == null ? "" : damageType.toLowerCase();
        float value;
        if ("sword_slash".equals(technique)) {
            value = 8.0F;
        } else if ("multi_slash".equals(technique)) {
            value = 5.0F;
        } else if ("phoenix_rend".equals(technique)) {
            value = 14.0F;
        } else if ("dragon_rising".equals(technique)) {
            value = type.endsWith("_finisher") ? 28.0F : 9.0F;
        } else if ("tiger_hunt".equals(technique)) {
            value = 17.0F;
        } else if ("dragon_twister".equals(technique)) {
            value = type.indexOf("_9") >= 0 ? 30.0F : 12.0F;
        } else if ("riftbreaker_crescent".equals(technique)) {
            value = 22.0F;
        } else if ("lions_requiem".equals(technique)) {
            value = type.indexOf("counter") >= 0 ? 32.0F : 20.0F;
        } else if ("six_paths_severance".equals(technique)) {
            value = type.endsWith("_9") || type.endsWith("_6") ? 40.0F : 9.0F;
        } else if ("trichiliocosm".equals(technique)) {
            value = type.endsWith("_4") ? 58.0F : 14.0F;
        } else if ("asura_silver_mist".equals(technique)) {
            value = 18.0F;
        } else if ("asura_dead_mans_game".equals(technique)) {
            value = 34.0F;
        } else {
            value = 6.0F;
        }
        if (type.indexOf("hexasura") >= 0) {
            value *= 1.35F;
        }
        return value;
    }

    /**
     * Returns tick 0 when there is no world, and 0 is the value the last-hit and last-break checks
     * treat as never recorded.
     */
    private static long worldTick(EntityLivingBase target) {
        return target == null || target.field_70170_p == null ? 0L : target.field_70170_p.func_82737_E();
    }
}
