/*
 * Marks a living entity for a timed window in which the damage it deals is scaled down and the
 * damage it takes is scaled up, keeping all per-entity state in its NBT data.
 * applyDreamFractureMark writes the end tick, both multipliers and the owner name, then applies
 * potion effects. On each hit, the attack event snapshots body and health for a deferred
 * correction, and the hurt event scales the amount directly for targets without a body value. Each
 * living update resolves due corrections by comparing the stored before-values with current ones.
 * Corrections use a damage type the handlers skip, so they are never scaled twice.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.survival.HexSurvivalEncounterController;
import com.example.examplemod.util.HexUnifiedNBT;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Dream Fracture marker behavior.
 *
 * The marked target receives Weakness, Slowness and Nausea, deals reduced damage outward,
 * takes increased damage inbound, and emits dream particles while the mark lasts.
 */
public final class DreamFracturePotionHandler {

    public static volatile double POTION_RADIUS_BLOCKS = 4.0D;
    /**
     * Default mark length used by the two-argument overload; 160 ticks shows as 8 seconds in the
     * debug message.
     */
    public static volatile int MARK_DURATION_TICKS = 160;
    /**
     * Also the fallback whenever a stored or passed outgoing multiplier is NaN, infinite or not
     * positive.
     */
    public static volatile float MARK_OUTGOING_DAMAGE_MULT = 0.75F;
    /**
     * Same fallback role for incoming damage; values above 1 make the marked target lose more.
     */
    public static volatile float MARK_INCOMING_DAMAGE_MULT = 1.20F;
    /**
     * When false, applying a mark to any player returns false and writes nothing.
     */
    public static volatile boolean MARK_AFFECT_PLAYERS = true;
    public static volatile boolean DEBUG_CHAT = false;

    /**
     * Holds the world tick at which the mark ends; the key stays after expiry but isMarked then
     * reads it as inactive.
     */
    private static final String TAG_END = "HexDreamFractureMarkEnd";
    private static final String TAG_OUT = "HexDreamFractureOutgoingMult";
    private static final String TAG_IN = "HexDreamFractureIncomingMult";
    /**
     * Owner is kept by name and later matched case-insensitively against players in the target's
     * world to credit extra damage.
     */
    private static final String TAG_OWNER = "HexDreamFractureOwner";
    /**
     * Next world tick at which loop particles may spawn; a missing key reads as 0 and triggers FX
     * at once.
     */
    private static final String TAG_FX_NEXT = "HexDreamFractureFxNext";

    // Deferred hit-adjustment data, resolved on LivingUpdate a couple of ticks after the hit.
    private static final String TAG_PENDING_AT = "HexDreamFractureBodyAdjAt";
    /**
     * The body entry is the pre-hit body value, the clamped multiplier and a retry budget, keyed
     * alongside the due tick.
     */
    private static final String TAG_PENDING_BEFORE = "HexDreamFractureBodyAdjBefore";
    private static final String TAG_PENDING_MULT = "HexDreamFractureBodyAdjMult";
    private static final String TAG_PENDING_RETRIES = "HexDreamFractureBodyAdjRetries";
    /**
     * The health entry mirrors the body entry; the hurt before/after pair is -1 until onLivingHurt
     * records the amounts it computed.
     */
    private static final String TAG_PENDING_HP_AT = "HexDreamFractureHpAdjAt";
    private static final String TAG_PENDING_HP_BEFORE = "HexDreamFractureHpAdjBefore";
    private static final String TAG_PENDING_HP_MULT = "HexDreamFractureHpAdjMult";
    private static final String TAG_PENDING_HP_RETRIES = "HexDreamFractureHpAdjRetries";
    private static final String TAG_PENDING_HP_HURT_BEFORE = "HexDreamFractureHpHurtBefore";
    private static final String TAG_PENDING_HP_HURT_AFTER = "HexDreamFractureHpHurtAfter";

    /**
     * The adjust source is matched by this type string, so any source carrying it bypasses both
     * combat handlers.
     */
    private static final String INTERNAL_ADJUST_DAMAGE_TYPE = "hexDreamFractureAdjust";

    // Armor-bypassing source for the extra damage; recognized by name so it is not scaled again.
    private static final DamageSource DREAM_FRACTURE_ADJUST_SOURCE = new DamageSource(INTERNAL_ADJUST_DAMAGE_TYPE).func_82726_p().func_76348_h();

    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    /**
     * Tried in this order; the first key with a non-negative value is taken as the body.
     */
    private static final String[] BODY_KEYS = new String[]{"jrmcBdy", "jrmcBdyCur", "jrmcBdyc"};
    /**
     * Set to true on whichever compound had a body key rewritten.
     */
    private static final String TAG_JRMC_DAMAGED = "jrmcDamaged";

    /**
     * Each Done flag is raised before its lookup runs, so a missing class is tried once per run
     * and then left null.
     */
    private static boolean npcdbcLookupDone = false;
    private static Method npcdbcGetData = null;
    private static Field npcdbcBodyField = null;
    private static boolean jrmLookupDone = false;
    private static Method jrmGetInt = null;
    private static Method jrmSetInt = null;

    /**
     * Reads the static defaults at call time, so changing them affects only later marks.
     */
    public static boolean applyDreamFractureMark(EntityLivingBase target, EntityLivingBase owner) {
        return applyDreamFractureMark(target, owner, MARK_DURATION_TICKS, MARK_OUTGOING_DAMAGE_MULT, MARK_INCOMING_DAMAGE_MULT);
    }

    /**
     * Returns false on a client world, a null target or an excluded player. Otherwise it
     * overwrites any earlier mark. Example: at world tick 1000 with duration 160, the end tick is
     * 1160, and isMarked stays true through tick 1159.
     */
    public static boolean applyDreamFractureMark(EntityLivingBase target, EntityLivingBase owner, int durationTicks, float outgoingMult, float incomingMult) {
        if (target == null || target.field_70170_p == null || target.field_70170_p.field_72995_K) return false;
        if (!MARK_AFFECT_PLAYERS && target instanceof EntityPlayer) return false;

        // A zero or negative duration becomes a single tick.
        int duration = Math.max(1, durationTicks);
        long now = serverNow(target.field_70170_p);

        NBTTagCompound d = HexUnifiedNBT.entityData(target);
        d.func_74772_a(TAG_END, now + duration);
        // Out-of-range multipliers are clamped, e.g. 10.0 is stored as 4.0; non-positive ones
        // become the configured default.
        d.func_74776_a(TAG_OUT, saneMult(outgoingMult, MARK_OUTGOING_DAMAGE_MULT));
        d.func_74776_a(TAG_IN, saneMult(incomingMult, MARK_INCOMING_DAMAGE_MULT));
        if (owner != null) {
            // If the name lookup throws, any owner name from an earlier mark stays in place.
            try {
                d.func_74778_a(TAG_OWNER, owner.func_70005_c_());
            } catch (Throwable ignored) {
            }
        }

        // Slowness and Nausea are capped at 80 and 60 ticks, so on a 160-tick mark only Weakness
        // lasts the whole window. A throw skips the remaining effects but still lets the FX and
        // the true result go through.
        try {
            target.func_70690_d(new PotionEffect(Potion.field_76437_t.field_76415_H, duration, 0, true)); // Weakness
            target.func_70690_d(new PotionEffect(Potion.field_76421_d.field_76415_H, Math.min(duration, 80), 0, true)); // Slowness
            target.func_70690_d(new PotionEffect(Potion.field_76431_k.field_76415_H, Math.min(duration, 60), 0, true)); // Nausea
        } catch (Throwable ignored) {
        }

        spawnApplyFx(target);
        // Converts ticks to whole seconds with a floor of 1; 160 gives 8 and 10 gives 1.
        debug(target, "§dDream Fracture§7: weakened for " + Math.max(1, duration / 20) + "s");
        return true;
    }

    /**
     * Highest priority runs this before lower-priority listeners, so the body and health snapshot
     * is taken before they act on the hit.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingAttack(LivingAttackEvent event) {
        if (event == null || event.entityLiving == null || event.entityLiving.field_70170_p == null || event.entityLiving.field_70170_p.field_72995_K) return;
        // Without this skip, the extra damage dealt by a correction would schedule another
        // correction for itself.
        if (isInternalAdjustSource(event.source)) return;

        EntityLivingBase target = event.entityLiving;
        float mult = getFractureDamageMult(target, event.source);
        // Both sides combine, so an attacker with 0.75 hitting a target with 1.20 gives 0.9 and
        // still schedules a correction.
        if (Math.abs(mult - 1.0F) < 0.0001F) return;

        // Schedule only. Corrections are applied on a later tick, once a real body/health loss is visible.
        schedulePendingDamageAdjustment(target, mult, event.ammount);
    }

    /**
     * Lowest priority sees the amount after the other listeners have changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingHurt(LivingHurtEvent event) {
        if (event == null || event.entityLiving == null || event.entityLiving.field_70170_p == null || event.entityLiving.field_70170_p.field_72995_K) return;
        if (isInternalAdjustSource(event.source)) return;

        EntityLivingBase target = event.entityLiving;
        float mult = getFractureDamageMult(target, event.source);
        if (Math.abs(mult - 1.0F) < 0.0001F) return;

        float before = event.ammount;
        // Example: a 10-point hit with multiplier 1.2 becomes 12 and one with 0.75 becomes 7.5.
        float after = before * clamp(mult, 0.05F, 4.0F);
        if (after < 0.0F) after = 0.0F;

        // Targets without a DBC body get the event amount scaled directly; DBC targets are
        // corrected later through the scheduled body adjustment.
        if (!hasDbcBody(target)) {
            event.ammount = after;
        }
        // Recorded for body targets too, even though their event amount is left unchanged,
        // whenever a health entry is pending.
        annotatePendingHurtScale(target, before, after);
    }

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        // Client worlds never process corrections or FX.
        if (event == null || event.entityLiving == null || event.entityLiving.field_70170_p == null || event.entityLiving.field_70170_p.field_72995_K) return;
        EntityLivingBase ent = event.entityLiving;

        // Resolve any pending combat adjustments before the looping FX.
        processPendingBodyAdjustment(ent);
        // Both run for every living entity each tick, but each returns at once unless an entry
        // exists and its due tick has arrived.
        processPendingHealthAdjustment(ent);

        // Pending corrections are resolved above even after the mark has expired; only the FX
        // depend on the mark.
        if (!isMarked(ent)) return;

        long now = serverNow(ent.field_70170_p);
        NBTTagCompound d = HexUnifiedNBT.entityData(ent);
        long next = d.func_74763_f(TAG_FX_NEXT);
        // Loop particles fire at most every 10 ticks; at tick 1000 the next burst is allowed at
        // 1010.
        if (next <= 0L || now >= next) {
            d.func_74772_a(TAG_FX_NEXT, now + 10L);
            spawnMarkedLoopFx(ent);
        }
    }

    /**
     * Only the type string is compared, so a source that throws while naming its type counts as
     * external.
     */
    private static boolean isInternalAdjustSource(DamageSource src) {
        if (src == null) return false;
        try {
            return INTERNAL_ADJUST_DAMAGE_TYPE.equals(src.func_76355_l());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Starts at 1, applies the attacker's outgoing factor if the attacker is marked, then the
     * target's incoming factor if the target is marked, and clamps the product to 0.05..4.0.
     */
    private static float getFractureDamageMult(EntityLivingBase target, DamageSource src) {
        float mult = 1.0F;
        EntityLivingBase attacker = livingAttacker(src);
        if (attacker != null && isMarked(attacker)) mult *= getOutgoingMult(attacker);
        if (target != null && isMarked(target)) mult *= getIncomingMult(target);
        return clamp(mult, 0.05F, 4.0F);
    }

    /**
     * Entries become due two ticks later, with five one-tick retries. A second hit inside that
     * window overwrites the snapshot and multiplier, so only the latest hit's before-value is
     * corrected against.
     */
    private static void schedulePendingDamageAdjustment(EntityLivingBase target, float mult, float eventAmount) {
        if (target == null || target.field_70170_p == null) return;
        NBTTagCompound d = HexUnifiedNBT.entityData(target);
        if (d == null) return;

        long now = serverNow(target.field_70170_p);
        mult = clamp(mult, 0.05F, 4.0F);

        // Body adjustment for DBC/JRMC/NPC DBC targets.
        if (hasDbcBody(target)) {
            float before = readBody(target);
            if (before >= 0.0F) {
                d.func_74772_a(TAG_PENDING_AT, now + 2L);
                d.func_74776_a(TAG_PENDING_BEFORE, before);
                d.func_74776_a(TAG_PENDING_MULT, mult);
                d.func_74768_a(TAG_PENDING_RETRIES, 5);
            }
        }

        // Vanilla health adjustment; only acts later if the victim really lost vanilla health.
        try {
            // Resetting the hurt pair to -1 makes onLivingHurt record the amounts again for this
            // hit; a hit without a hurt event is treated as unscaled.
            float hp = target.func_110143_aJ();
            if (hp >= 0.0F) {
                d.func_74772_a(TAG_PENDING_HP_AT, now + 2L);
                d.func_74776_a(TAG_PENDING_HP_BEFORE, hp);
                d.func_74776_a(TAG_PENDING_HP_MULT, mult);
                d.func_74768_a(TAG_PENDING_HP_RETRIES, 5);
                d.func_74776_a(TAG_PENDING_HP_HURT_BEFORE, -1.0F);
                d.func_74776_a(TAG_PENDING_HP_HURT_AFTER, -1.0F);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Writes only when a health entry is already scheduled, so a hurt event without a preceding
     * attack event records nothing.
     */
    private static void annotatePendingHurtScale(EntityLivingBase target, float beforeAmount, float afterAmount) {
        if (target == null) return;
        try {
            NBTTagCompound d = HexUnifiedNBT.entityData(target);
            if (d == null) return;
            if (d.func_74763_f(TAG_PENDING_HP_AT) <= 0L) return;
            d.func_74776_a(TAG_PENDING_HP_HURT_BEFORE, beforeAmount);
            d.func_74776_a(TAG_PENDING_HP_HURT_AFTER, afterAmount);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Compares the snapshot with the current body value. Losses of 0.25 or less are retried up to
     * five times, one tick apart, so the latest resolution falls seven ticks after scheduling.
     * After that the entry is dropped without a write.
     */
    private static void processPendingBodyAdjustment(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        NBTTagCompound d = HexUnifiedNBT.entityData(target);
        long at = d.func_74763_f(TAG_PENDING_AT);
        if (at <= 0L) return;

        long now = serverNow(target.field_70170_p);
        if (now < at) return;

        float before = d.func_74760_g(TAG_PENDING_BEFORE);
        float mult = d.func_74760_g(TAG_PENDING_MULT);
        int retries = d.func_74762_e(TAG_PENDING_RETRIES);
        float cur = readBody(target);

        // A snapshot or current body that can no longer be read drops the entry unchanged.
        if (before < 0.0F || cur < 0.0F) {
            clearPending(d);
            return;
        }

        float loss = before - cur;
        if (loss <= 0.25F && retries > 0) {
            // Wait one more tick in case another mod resolves body damage later.
            d.func_74772_a(TAG_PENDING_AT, now + 1L);
            d.func_74768_a(TAG_PENDING_RETRIES, retries - 1);
            return;
        }

        if (loss > 0.25F) {
            // Example: before 100, now 80, so the loss is 20. With multiplier 0.75 the desired
            // loss is 15, and the body is written back to 85. With 1.2 the desired loss is 24, and
            // the body becomes 76, floored at 0.
            float desiredLoss = loss * clamp(mult, 0.05F, 4.0F);
            if (desiredLoss < loss) {
                float refund = loss - desiredLoss;
                // Capping at the snapshot keeps a refund from raising the body above its pre-hit
                // value.
                writeBody(target, Math.min(before, cur + refund));
                spawnBodyAdjustFx(target, true);
            } else if (desiredLoss > loss) {
                float extra = desiredLoss - loss;
                writeBody(target, Math.max(0.0F, cur - extra));
                spawnBodyAdjustFx(target, false);
            }
        }

        clearPending(d);
    }

    /**
     * Clears only the body entry; the health entry is resolved and cleared on its own.
     */
    private static void clearPending(NBTTagCompound d) {
        if (d == null) return;
        d.func_82580_o(TAG_PENDING_AT);
        d.func_82580_o(TAG_PENDING_BEFORE);
        d.func_82580_o(TAG_PENDING_MULT);
        d.func_82580_o(TAG_PENDING_RETRIES);
    }

    /**
     * Same flow as the body correction, with a 0.05 loss threshold. After the retries it drops
     * entries that show no loss, instead of falling through.
     */
    private static void processPendingHealthAdjustment(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        NBTTagCompound d = HexUnifiedNBT.entityData(target);
        if (d == null) return;
        long at = d.func_74763_f(TAG_PENDING_HP_AT);
        if (at <= 0L) return;

        long now = serverNow(target.field_70170_p);
        if (now < at) return;

        float before = d.func_74760_g(TAG_PENDING_HP_BEFORE);
        float mult = clamp(d.func_74760_g(TAG_PENDING_HP_MULT), 0.05F, 4.0F);
        int retries = d.func_74762_e(TAG_PENDING_HP_RETRIES);
        float hurtBefore = d.func_74760_g(TAG_PENDING_HP_HURT_BEFORE);
        float hurtAfter = d.func_74760_g(TAG_PENDING_HP_HURT_AFTER);
        float cur;
        try {
            cur = target.func_110143_aJ();
        } catch (Throwable t) {
            clearPendingHealth(d);
            return;
        }

        if (before < 0.0F || cur < 0.0F) {
            clearPendingHealth(d);
            return;
        }

        float loss = before - cur;
        if (loss <= 0.05F && retries > 0) {
            d.func_74772_a(TAG_PENDING_HP_AT, now + 1L);
            d.func_74768_a(TAG_PENDING_HP_RETRIES, retries - 1);
            return;
        }
        if (loss <= 0.05F) {
            clearPendingHealth(d);
            return;
        }

        // If the hurt event already scaled this hit, do not stack another correction.
        boolean hurtWasScaled = hurtBefore >= 0.0F && hurtAfter >= 0.0F && Math.abs(hurtBefore - hurtAfter) > 0.001F;
        // If the observed loss already lies within 0.75 of the scaled hurt amount, the hurt
        // event's scaling is taken to have landed. Example: 10 scaled to 7.5; a loss of 7.5 is at
        // most 8.25, so the entry clears. A loss of 10 exceeds 8.25, so the code refunds 2.5.
        if (hurtWasScaled) {
            if (mult < 1.0F && loss <= hurtAfter + 0.75F) {
                clearPendingHealth(d);
                return;
            }
            if (mult > 1.0F && loss >= hurtAfter - 0.75F) {
                clearPendingHealth(d);
                return;
            }
        }

        // The correction is computed from the health actually lost, not from the event amount, so
        // armour and other reductions are already included.
        float desiredLoss = loss * mult;
        if (desiredLoss < 0.0F) desiredLoss = 0.0F;
        if (desiredLoss < loss) {
            float refund = loss - desiredLoss;
            refundVanillaHealth(target, before, cur, refund);
            spawnBodyAdjustFx(target, true);
        } else if (desiredLoss > loss) {
            float extra = desiredLoss - loss;
            // Extra loss is dealt as damage and credited to the owner, whereas a refund just
            // raises health.
            applyInternalExtraDamage(target, extra);
            spawnBodyAdjustFx(target, false);
        }
        clearPendingHealth(d);
    }

    private static void clearPendingHealth(NBTTagCompound d) {
        if (d == null) return;
        d.func_82580_o(TAG_PENDING_HP_AT);
        d.func_82580_o(TAG_PENDING_HP_BEFORE);
        d.func_82580_o(TAG_PENDING_HP_MULT);
        d.func_82580_o(TAG_PENDING_HP_RETRIES);
        d.func_82580_o(TAG_PENDING_HP_HURT_BEFORE);
        d.func_82580_o(TAG_PENDING_HP_HURT_AFTER);
    }

    /**
     * Raises health to cur plus refund, capped at the pre-hit value and at max health when that is
     * positive. It never lowers health.
     */
    private static void refundVanillaHealth(EntityLivingBase target, float before, float cur, float refund) {
        if (target == null || refund <= 0.0F) return;
        try {
            float max = target.func_110138_aP();
            float next = cur + refund;
            if (next > before) next = before;
            if (max > 0.0F && next > max) next = max;
            if (next > cur) target.func_70606_j(next);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The health drop is measured around the damage call, so the credited amount is what actually
     * came off on either path. Example: 2 extra at 5 health credits 2; at 1 health the fallback
     * stops at 0 and credits 1.
     */
    private static void applyInternalExtraDamage(EntityLivingBase target, float extra) {
        if (target == null || extra <= 0.0F || target.field_70170_p == null) return;
        float before = 0.0F;
        try {
            before = target.func_110143_aJ();
        } catch (Throwable ignored) {
        }
        try {
            // A false return is turned into a throw so it reaches the same fallback as an
            // exception.
            if (!target.func_70097_a(DREAM_FRACTURE_ADJUST_SOURCE, extra)) throw new IllegalStateException("refused");
        } catch (Throwable t) {
            // Fallback for entities that refuse direct damage here (a throw, or false in hurt frames): lower health directly.
            try {
                float cur = target.func_110143_aJ();
                target.func_70606_j(Math.max(0.0F, cur - extra));
            } catch (Throwable ignoredToo) {
            }
        }
        float after = before;
        try {
            after = target.func_110143_aJ();
        } catch (Throwable ignored2) {
        }
        float actual = before - after;
        if (actual > 0.0F) {
            // Credit is reported only when the named owner is a server-side player in the target's
            // world.
            EntityPlayer owner = findDreamFractureOwner(target);
            if (owner instanceof EntityPlayerMP) {
                try {
                    HexSurvivalEncounterController.reportProcHit((EntityPlayerMP) owner, target, "hexproc_dream_fracture_adjust", actual);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * An empty or unreadable owner name yields null; otherwise the first player whose name
     * matches, ignoring case, is returned.
     */
    private static EntityPlayer findDreamFractureOwner(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return null;
        String name = "";
        try {
            name = HexUnifiedNBT.entityData(target).func_74779_i(TAG_OWNER);
        } catch (Throwable ignored) {
        }
        if (name == null || name.length() == 0) return null;
        try {
            List<EntityPlayer> players = target.field_70170_p.field_73010_i;
            if (players == null) return null;
            for (EntityPlayer player : players) {
                if (player != null && name.equalsIgnoreCase(player.func_70005_c_())) return player;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * A missing end tick reads as 0 and any thrown error counts as unmarked; the end tick itself
     * is already outside the mark.
     */
    private static boolean isMarked(EntityLivingBase entity) {
        if (entity == null || entity.field_70170_p == null) return false;
        try {
            long end = HexUnifiedNBT.entityData(entity).func_74763_f(TAG_END);
            return end > serverNow(entity.field_70170_p);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Uses the stored factor when the key passes the type check; otherwise the configured default,
     * which falls back to 0.75 if invalid.
     */
    private static float getOutgoingMult(EntityLivingBase entity) {
        try {
            NBTTagCompound d = HexUnifiedNBT.entityData(entity);
            if (d.func_150297_b(TAG_OUT, 99)) return saneMult(d.func_74760_g(TAG_OUT), MARK_OUTGOING_DAMAGE_MULT);
        } catch (Throwable ignored) {
        }
        return saneMult(MARK_OUTGOING_DAMAGE_MULT, 0.75F);
    }

    private static float getIncomingMult(EntityLivingBase entity) {
        try {
            NBTTagCompound d = HexUnifiedNBT.entityData(entity);
            if (d.func_150297_b(TAG_IN, 99)) return saneMult(d.func_74760_g(TAG_IN), MARK_INCOMING_DAMAGE_MULT);
        } catch (Throwable ignored) {
        }
        return saneMult(MARK_INCOMING_DAMAGE_MULT, 1.20F);
    }

    /**
     * Examples: -1 or 0 gives the fallback, 0.01 becomes 0.05, and 5 becomes 4.
     */
    private static float saneMult(float v, float fallback) {
        if (Float.isNaN(v) || Float.isInfinite(v) || v <= 0.0F) return fallback;
        return clamp(v, 0.05F, 4.0F);
    }

    /**
     * Asks the source for one entity, then for another, and returns the first that is living. A
     * throw from the first query still lets the second run.
     */
    private static EntityLivingBase livingAttacker(DamageSource src) {
        if (src == null) return null;
        try {
            Entity e = src.func_76346_g();
            if (e instanceof EntityLivingBase) return (EntityLivingBase) e;
        } catch (Throwable ignored) {
        }
        try {
            Entity e = src.func_76364_f();
            return (e instanceof EntityLivingBase) ? (EntityLivingBase) e : null;
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * A body value of zero still counts as having a body; only an unreadable value, negative here,
     * does not.
     */
    private static boolean hasDbcBody(EntityLivingBase entity) {
        return readBody(entity) >= 0.0F;
    }

    /**
     * Players try the stats helper first, then each key through the reflective getter, whose
     * failures come back negative. After that every entity tries the body keys on the root data,
     * then on the persisted sub-compound. It returns -1 when all of these fail.
     */
    private static float readBody(EntityLivingBase entity) {
        if (entity == null) return -1.0F;
        if (entity instanceof EntityPlayer) {
            try {
                int v = HexDBCStatsHelper.getBodyCurrent((EntityPlayer) entity);
                if (v >= 0) return v;
            } catch (Throwable ignored) {
            }
            try {
                for (int i = 0; i < BODY_KEYS.length; i++) {
                    int v = jrmGetIntSafe((EntityPlayer) entity, BODY_KEYS[i]);
                    if (v >= 0) return v;
                }
            } catch (Throwable ignored) {
            }
        }
        try {
            NBTTagCompound root = HexUnifiedNBT.entityData(entity);
            float v = readFirstNumber(root, BODY_KEYS);
            if (v >= 0.0F) return v;
            NBTTagCompound pp = getPersistedTag(root);
            v = readFirstNumber(pp, BODY_KEYS);
            return v >= 0.0F ? v : -1.0F;
        } catch (Throwable ignored) {
            return -1.0F;
        }
    }

    /**
     * Writes to every channel that accepts the value and returns true if any did. For players the
     * reflective setter receives all three keys, rounded and floored at 0; the NBT compounds get
     * only their first existing key.
     */
    private static boolean writeBody(EntityLivingBase entity, float value) {
        if (entity == null || value < 0.0F) return false;
        boolean wrote = false;

        if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entity;
            for (int i = 0; i < BODY_KEYS.length; i++) {
                wrote |= jrmSetIntSafe(player, BODY_KEYS[i], Math.max(0, Math.round(value)));
            }
            wrote |= writeNpcdbcBody(player, value);
        }

        try {
            NBTTagCompound root = HexUnifiedNBT.entityData(entity);
            NBTTagCompound pp = getPersistedTag(root);
            if (pp != null && writeFirstExistingNumber(pp, BODY_KEYS, value)) {
                pp.func_74757_a(TAG_JRMC_DAMAGED, true);
                // Stores the edited persisted compound back under its key after its damaged flag
                // is set.
                root.func_74782_a(TAG_PLAYER_PERSISTED, pp);
                wrote = true;
            }
            if (writeFirstExistingNumber(root, BODY_KEYS, value)) {
                root.func_74757_a(TAG_JRMC_DAMAGED, true);
                wrote = true;
            }
        } catch (Throwable ignored) {
        }
        return wrote;
    }

    /**
     * Rounds the value to an int and sets the field. The save and sync calls are each optional,
     * and the result is true once the field has been set, even if both of them fail.
     */
    private static boolean writeNpcdbcBody(EntityPlayer player, float value) {
        ensureNpcdbcLookup();
        if (npcdbcGetData == null || npcdbcBodyField == null || player == null) return false;
        try {
            Object data = npcdbcGetData.invoke(null, player);
            if (data == null) return false;
            npcdbcBodyField.setInt(data, Math.max(0, Math.round(value)));
            try {
                Method save = data.getClass().getMethod("saveNBTData", boolean.class);
                save.invoke(data, Boolean.TRUE);
            } catch (Throwable ignored) {
            }
            try {
                Method sync = data.getClass().getMethod("syncTracking");
                sync.invoke(data);
            } catch (Throwable ignored2) {
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void ensureNpcdbcLookup() {
        if (npcdbcLookupDone) return;
        npcdbcLookupDone = true;
        try {
            Class<?> dataClass = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCData");
            npcdbcGetData = dataClass.getMethod("get", EntityPlayer.class);
            npcdbcBodyField = dataClass.getField("Body");
            npcdbcBodyField.setAccessible(true);
        } catch (Throwable ignored) {
            npcdbcGetData = null;
            npcdbcBodyField = null;
        }
    }

    /**
     * Integer.MIN_VALUE means the value is unavailable; readBody skips any negative result and
     * moves to the next key.
     */
    private static int jrmGetIntSafe(EntityPlayer p, String key) {
        if (p == null || key == null) return Integer.MIN_VALUE;
        ensureJrmLookup();
        if (jrmGetInt == null) return Integer.MIN_VALUE;
        try {
            Object out = jrmGetInt.invoke(null, p, key);
            if (!(out instanceof Number)) return Integer.MIN_VALUE;
            return ((Number) out).intValue();
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    private static boolean jrmSetIntSafe(EntityPlayer p, String key, int value) {
        if (p == null || key == null) return false;
        ensureJrmLookup();
        if (jrmSetInt == null) return false;
        try {
            // The argument order follows the looked-up signature: value first, then player and
            // key.
            jrmSetInt.invoke(null, value, p, key);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void ensureJrmLookup() {
        if (jrmLookupDone) return;
        jrmLookupDone = true;
        try {
            Class<?> h = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            jrmGetInt = h.getMethod("getInt", EntityPlayer.class, String.class);
            jrmSetInt = h.getMethod("setInt", int.class, EntityPlayer.class, String.class);
            jrmGetInt.setAccessible(true);
            jrmSetInt.setAccessible(true);
        } catch (Throwable ignored) {
            jrmGetInt = null;
            jrmSetInt = null;
        }
    }

    /**
     * Returns null when the type check fails or throws, so callers skip the persisted layer.
     */
    private static NBTTagCompound getPersistedTag(NBTTagCompound root) {
        if (root == null) return null;
        try {
            if (!root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) return null;
            return root.func_74775_l(TAG_PLAYER_PERSISTED);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Negative values count as absent, so a key holding -1 is passed over for the next key.
     */
    private static float readFirstNumber(NBTTagCompound nbt, String[] keys) {
        if (nbt == null || keys == null) return -1.0F;
        for (int i = 0; i < keys.length; i++) {
            float v = readNbtNumber(nbt, keys[i]);
            if (v >= 0.0F) return v;
        }
        return -1.0F;
    }

    /**
     * Each numeric tag id is read with its matching getter and widened to float; any other type,
     * or a missing key, gives -1.
     */
    private static float readNbtNumber(NBTTagCompound nbt, String key) {
        if (nbt == null || key == null) return -1.0F;
        try {
            if (!nbt.func_74764_b(key)) return -1.0F;
            NBTBase b = nbt.func_74781_a(key);
            if (b == null) return -1.0F;
            switch (b.func_74732_a()) {
                case 1: return nbt.func_74771_c(key);
                case 2: return nbt.func_74765_d(key);
                case 3: return nbt.func_74762_e(key);
                case 4: return nbt.func_74763_f(key);
                case 5: return nbt.func_74760_g(key);
                case 6: return (float) nbt.func_74769_h(key);
                default: return -1.0F;
            }
        } catch (Throwable ignored) {
            return -1.0F;
        }
    }

    /**
     * Only the first key that exists is rewritten, keeping its stored type; if none exists,
     * nothing is written and false is returned.
     */
    private static boolean writeFirstExistingNumber(NBTTagCompound nbt, String[] keys, float value) {
        if (nbt == null || keys == null) return false;
        for (int i = 0; i < keys.length; i++) {
            if (nbt.func_74764_b(keys[i])) {
                writeNumericLikeExisting(nbt, keys[i], value);
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds and clamps to fit the existing type. For example, 300.6 becomes 127 in the byte case
     * and 301 in the short case. The long case truncates to 300. A negative value is raised to 0
     * in every case.
     */
    private static void writeNumericLikeExisting(NBTTagCompound nbt, String key, float value) {
        if (nbt == null || key == null) return;
        try {
            NBTBase b = nbt.func_74781_a(key);
            int id = (b == null) ? 5 : b.func_74732_a();
            switch (id) {
                case 1: nbt.func_74774_a(key, (byte) Math.max(0, Math.min(127, Math.round(value)))); break;
                case 2: nbt.func_74777_a(key, (short) Math.max(0, Math.min(32767, Math.round(value)))); break;
                case 3: nbt.func_74768_a(key, Math.max(0, Math.round(value))); break;
                case 4: nbt.func_74772_a(key, Math.max(0L, (long) value)); break;
                case 5: nbt.func_74776_a(key, Math.max(0.0F, value)); break;
                case 6: nbt.func_74780_a(key, Math.max(0.0D, value)); break;
                default: nbt.func_74776_a(key, Math.max(0.0F, value));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Centred at 55% of the entity's height so the burst sits around the torso.
     */
    private static void spawnApplyFx(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.55D;
        double z = target.field_70161_v;
        try {
            // A shallow ring, one soft glyph burst, one mote burst.
            HexModernParticleAPI.spawnRing(target.field_70170_p, "glow", x, y, z,
                    0.72D, 28, 0.018D, 0.010D, 0.28D, 0xFFB8F7, 24, true);
            HexModernParticleAPI.spawnAt(target.field_70170_p, "reverse_portal", x, y, z,
                    10, 0.55D, 0.012D, 0.34D, 0xA98BFF, 28, true);
            HexModernParticleAPI.spawnAt(target.field_70170_p, "spark", x, y + 0.06D, z,
                    6, 0.40D, 0.018D, 0.25D, 0x63F7FF, 20, true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs at most every 10 ticks, with few, faint particles.
     */
    private static void spawnMarkedLoopFx(EntityLivingBase target) {
        if (target == null || target.field_70170_p == null) return;
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.55D;
        double z = target.field_70161_v;
        try {
            HexModernParticleAPI.spawnAtAlpha(target.field_70170_p, "glow", x, y, z,
                    3, 0.32D, 0.006D, 0.20D, 0xB66BFF, 0.45D, 16, true);
            HexModernParticleAPI.spawnAtAlpha(target.field_70170_p, "reverse_portal", x, y, z,
                    2, 0.38D, 0.004D, 0.22D, 0x63F7FF, 0.35D, 18, true);
            // Tiny enchantment-table-style sparkle.
            if (target.field_70170_p instanceof WorldServer) {
                ((WorldServer) target.field_70170_p).func_147487_a("enchantmenttable", x, y, z, 2, 0.25D, 0.18D, 0.25D, 0.004D);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The refund flag picks the particle type, count, speed and colour in one call.
     */
    private static void spawnBodyAdjustFx(EntityLivingBase target, boolean refund) {
        if (target == null || target.field_70170_p == null) return;
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.58D;
        double z = target.field_70161_v;
        try {
            // Refund looks slightly brighter; extra fracture is darker/more violet.
            HexModernParticleAPI.spawnAt(target.field_70170_p,
                    refund ? "glow" : "sculk_charge",
                    x, y, z, refund ? 4 : 3, 0.32D, 0.006D, refund ? 0.26D : 0.34D,
                    refund ? 0x63F7FF : 0xB66BFF, 18, true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only players are messaged, and only while DEBUG_CHAT is on.
     */
    private static void debug(EntityLivingBase entity, String msg) {
        if (!DEBUG_CHAT || !(entity instanceof EntityPlayer)) return;
        try {
            ((EntityPlayer) entity).func_145747_a(new ChatComponentText(msg));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses the world's tick counter. A null world or a throw gives 0, and a mark's end tick then
     * becomes just the duration.
     */
    private static long serverNow(World w) {
        try {
            return w == null ? 0L : w.func_82737_E();
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * A NaN fails both comparisons and is returned unchanged; saneMult filters NaN before calling
     * this.
     */
    private static float clamp(float v, float min, float max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }
}
