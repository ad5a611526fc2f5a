/*
 * Scales damage a player deals to boss entities by the attacker's equipped boss damage percentage
 * from HexHunterAttributes. At highest priority, onLivingHurtStart records the hit, with the
 * target's health and body values, in a per-thread list. At lowest priority, onLivingHurtEnd
 * removes that record and either corrects values that already dropped during the event or scales
 * the amount the event still carries. scaleJrmcDamage applies the same scaling on an external
 * damage path and flags the matching record so the end handler leaves it alone. A player tick
 * refreshes or updates the attributes on a fixed schedule.
 */
package com.example.examplemod.server;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class HexHunterCombatHandler {

    /**
     * Percentages closer to zero than this are treated as no bonus.
     */
    private static final double EPSILON = 0.000001D;
    /**
     * Each thread keeps its own list, so records from hurt events on different threads never mix;
     * removePending discards a thread's list once it empties.
     */
    private static final ThreadLocal<List<PendingHunterHit>> PENDING_HITS = new ThreadLocal<List<PendingHunterHit>>() {
        @Override
        protected List<PendingHunterHit> initialValue() {
            return new ArrayList<PendingHunterHit>(2);
        }
    };

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingHurtStart(LivingHurtEvent event) {
        if (event == null || event.entityLiving == null || event.source == null) return;
        if (event.entityLiving.field_70170_p == null || event.entityLiving.field_70170_p.field_72995_K) return;
        if (HexHunterAttributes.isDamageGuarded()) return;
        if (!isUsableDamage(event.ammount)) return;

        EntityPlayer attacker = resolvePlayer(event.source);
        // Hits with no resolvable player and self-inflicted hits are ignored.
        if (attacker == null || attacker == event.entityLiving) return;
        if (!HexHunterAttributes.isBoss(event.entityLiving)) return;

        double pct = HexHunterAttributes.getEquippedBossDamagePct(attacker);
        if (Math.abs(pct) < EPSILON) return;

        // Remember the pools before the hit so onLivingHurtEnd can reconcile them.
        PENDING_HITS.get().add(new PendingHunterHit(
                event,
                attacker,
                event.entityLiving,
                pct,
                safeHealth(event.entityLiving),
                HexHunterAttributes.getCurrentBodyHealth(event.entityLiving)));
    }

    /**
     * Runs after all other listeners and for cancelled events too, so the record is removed even
     * when no scaling follows.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onLivingHurtEnd(LivingHurtEvent event) {
        if (event == null) return;
        PendingHunterHit pending = removePending(event);
        // A record flagged by scaleJrmcDamage was already scaled there, so nothing more is
        // applied.
        if (pending == null || pending.jrmcScaled) return;

        // If health or body dropped during the event, those drops are corrected and the event
        // amount is left unchanged, so the hit is not scaled twice.
        if (reconcileAlreadyAppliedDamage(pending)) return;
        if (event.isCanceled() || !isUsableDamage(event.ammount)) return;

        // Nothing was applied yet: scale the damage still carried by the event.
        event.ammount = HexHunterAttributes.applyBossDamage(pending.attacker, pending.target, event.ammount);
    }

    /**
     * Returns damage unchanged unless every check passes. The attacker comes from the source or,
     * failing that, from the newest pending record for this target, so scaling still works when
     * the source no longer leads to a player.
     */
    public static float scaleJrmcDamage(EntityLivingBase target, DamageSource source, float damage) {
        if (target == null || source == null || !isUsableDamage(damage)) return damage;
        if (target.field_70170_p == null || target.field_70170_p.field_72995_K) return damage;
        if (HexHunterAttributes.isDamageGuarded()) return damage;
        if (!HexHunterAttributes.isBoss(target)) return damage;

        EntityPlayer attacker = resolvePlayer(source);
        if (attacker == null) attacker = findPendingAttacker(target);
        if (attacker == null || attacker == target) return damage;

        double pct = HexHunterAttributes.getEquippedBossDamagePct(attacker);
        if (Math.abs(pct) < EPSILON) return damage;

        // Flags the record so onLivingHurtEnd will neither reconcile nor scale this hit again.
        markJrmcScaled(attacker, target);
        return HexHunterAttributes.applyBossDamage(attacker, target, damage);
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event == null || event.player == null || event.phase != TickEvent.Phase.END) return;
        EntityPlayer player = event.player;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        // Tick 200 runs only refreshPlayer and tick 210 only updatePlayer; ticks not divisible by
        // 10 run neither.
        if (player.field_70173_aa % 200 == 0) HexHunterAttributes.refreshPlayer(player);
        else if (player.field_70173_aa % 10 == 0) HexHunterAttributes.updatePlayer(player);
    }

    /**
     * Compares current values with those recorded at the start: health through safeHealth, and
     * body only when it was positive before. Returns true if either value was rewritten.
     */
    private static boolean reconcileAlreadyAppliedDamage(PendingHunterHit pending) {
        if (pending == null || pending.target == null) return false;

        boolean reconciled = false;
        double afterHealth = safeHealth(pending.target);
        double vanillaDamage = pending.beforeHealth - afterHealth;
        if (vanillaDamage > EPSILON) {
            double corrected = correctedRemainingPool(pending.beforeHealth, afterHealth, vanillaDamage, pending.bossDamagePct);
            try { pending.target.func_70606_j((float) corrected); reconciled = true; } catch (Throwable ignored) {}
        }

        double afterBody = HexHunterAttributes.getCurrentBodyHealth(pending.target);
        double bodyDamage = pending.beforeBody - afterBody;
        if (pending.beforeBody > 0.0D && bodyDamage > EPSILON) {
            double corrected = correctedRemainingPool(pending.beforeBody, afterBody, bodyDamage, pending.bossDamagePct);
            if (HexHunterAttributes.setCurrentBodyHealth(pending.target, corrected)) reconciled = true;
        }
        return reconciled;
    }

    /**
     * Keeps the observed drop but rescales it with multiplier 1 + pct/100, clamped to 0.05 through
     * 101. For example, before 100, after 80 and pct 50 give multiplier 1.5, desired 30,
     * correction 10 and result 70. With pct -50 the result is 90. A negative pct never raises the
     * value above before, and the result never goes below 0.
     */
    private static double correctedRemainingPool(double before, double after, double dealt, double pct) {
        double multiplier = 1.0D + (pct / 100.0D);
        if (multiplier < 0.05D) multiplier = 0.05D;
        if (multiplier > 101.0D) multiplier = 101.0D;
        double desiredDamage = dealt * multiplier;
        double correction = desiredDamage - dealt;
        double out = after - correction;
        if (pct < 0.0D && out > before) out = before;
        if (out < 0.0D) out = 0.0D;
        return out;
    }

    /**
     * NaN, infinity or an exception all read as 0, so the before and after differences stay
     * finite.
     */
    private static float safeHealth(EntityLivingBase target) {
        if (target == null) return 0.0F;
        try {
            float value = target.func_110143_aJ();
            return Float.isNaN(value) || Float.isInfinite(value) ? 0.0F : value;
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }

    private static boolean isUsableDamage(float damage) {
        return damage > 0.0F && !Float.isNaN(damage) && !Float.isInfinite(damage);
    }

    /**
     * Matches by event identity, newest first, so nested events on the same thread pair with their
     * own record.
     */
    private static PendingHunterHit removePending(LivingHurtEvent event) {
        List<PendingHunterHit> pending = PENDING_HITS.get();
        for (int i = pending.size() - 1; i >= 0; i--) {
            PendingHunterHit hit = pending.get(i);
            if (hit.event == event) {
                pending.remove(i);
                if (pending.isEmpty()) PENDING_HITS.remove();
                return hit;
            }
        }
        if (pending.isEmpty()) PENDING_HITS.remove();
        return null;
    }

    /**
     * Checks the newest record first and matches the target by identity.
     */
    private static EntityPlayer findPendingAttacker(EntityLivingBase target) {
        List<PendingHunterHit> pending = PENDING_HITS.get();
        for (int i = pending.size() - 1; i >= 0; i--) {
            PendingHunterHit hit = pending.get(i);
            if (hit.target == target && hit.attacker != null) return hit.attacker;
        }
        return null;
    }

    /**
     * Flags only the newest record for this attacker and target pair; if there is none, nothing is
     * flagged.
     */
    private static void markJrmcScaled(EntityPlayer attacker, EntityLivingBase target) {
        List<PendingHunterHit> pending = PENDING_HITS.get();
        for (int i = pending.size() - 1; i >= 0; i--) {
            PendingHunterHit hit = pending.get(i);
            if (hit.attacker == attacker && hit.target == target) {
                hit.jrmcScaled = true;
                return;
            }
        }
    }

    /**
     * Tries the source's func_76346_g entity, then func_76364_f, each both directly and through
     * its owner, then any entity-typed field of the source itself.
     */
    private static EntityPlayer resolvePlayer(DamageSource source) {
        if (source == null) return null;
        try {
            Entity owner = source.func_76346_g();
            if (owner instanceof EntityPlayer) return (EntityPlayer) owner;
            EntityPlayer reflected = resolveProjectileOwner(owner);
            if (reflected != null) return reflected;
        } catch (Throwable ignored) {}
        try {
            Entity direct = source.func_76364_f();
            if (direct instanceof EntityPlayer) return (EntityPlayer) direct;
            EntityPlayer reflected = resolveProjectileOwner(direct);
            if (reflected != null) return reflected;
        } catch (Throwable ignored) {}
        return resolveEntityFieldOwner(source);
    }

    /**
     * Tries named no-argument public methods first, then any entity-typed field for non-living
     * entities, then named fields declared anywhere in the class chain. The first player found is
     * returned.
     */
    private static EntityPlayer resolveProjectileOwner(Entity projectile) {
        if (projectile == null) return null;
        String[] methods = new String[] {"getThrower", "getOwner", "getShooter", "func_85052_h"};
        for (int i = 0; i < methods.length; i++) {
            try {
                Method m = projectile.getClass().getMethod(methods[i]);
                Object owner = m.invoke(projectile);
                if (owner instanceof EntityPlayer) return (EntityPlayer) owner;
            } catch (Throwable ignored) {}
        }

        // A living entity's own fields hold its target and attacker, not an owner.
        EntityPlayer entityFieldOwner = projectile instanceof EntityLivingBase ? null : resolveEntityFieldOwner(projectile);
        if (entityFieldOwner != null) return entityFieldOwner;

        String[] fields = new String[] {"shootingEntity", "thrower", "owner", "shooter", "field_70250_c"};
        for (Class<?> type = projectile.getClass(); type != null; type = type.getSuperclass()) {
            for (int i = 0; i < fields.length; i++) {
                try {
                    Field f = type.getDeclaredField(fields[i]);
                    f.setAccessible(true);
                    Object owner = f.get(projectile);
                    if (owner instanceof EntityPlayer) return (EntityPlayer) owner;
                } catch (Throwable ignored) {}
            }
        }
        return null;
    }

    private static EntityPlayer resolveEntityFieldOwner(Object holder) {
        if (holder == null) return null;
        // Walks the class chain and returns the first non-static field of type Entity or a subtype
        // whose value is a player; getDeclaredFields returns fields in no particular order.
        for (Class<?> type = holder.getClass(); type != null; type = type.getSuperclass()) {
            Field[] fields;
            try { fields = type.getDeclaredFields(); }
            catch (Throwable ignored) { fields = null; }
            if (fields == null) continue;
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                if (Modifier.isStatic(field.getModifiers()) || !Entity.class.isAssignableFrom(field.getType())) continue;
                try {
                    field.setAccessible(true);
                    Object value = field.get(holder);
                    if (value instanceof EntityPlayer) return (EntityPlayer) value;
                } catch (Throwable ignored) {}
            }
        }
        return null;
    }

    /**
     * One hurt event awaiting reconciliation: the values captured at its start and whether
     * scaleJrmcDamage already handled it.
     */
    private static final class PendingHunterHit {
        private final LivingHurtEvent event;
        private final EntityPlayer attacker;
        private final EntityLivingBase target;
        private final double bossDamagePct;
        private final double beforeHealth;
        private final double beforeBody;
        /**
         * Set by markJrmcScaled when the external path runs between the start and end handlers.
         */
        private boolean jrmcScaled;

        private PendingHunterHit(LivingHurtEvent event, EntityPlayer attacker, EntityLivingBase target,
                                 double bossDamagePct, double beforeHealth, double beforeBody) {
            this.event = event;
            this.attacker = attacker;
            this.target = target;
            this.bossDamagePct = bossDamagePct;
            this.beforeHealth = beforeHealth;
            this.beforeBody = beforeBody;
        }
    }
}
