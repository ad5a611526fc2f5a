/*
 * Makes kill commands and huge damage from kill-type sources kill a player, unless a legacy totem
 * can absorb the hit. A kill command, a forced-kill damage check, or a zero reading of
 * func_110143_aJ while jrmcBdy is still positive marks the player with the current tick. The
 * attack, hurt, death and update handlers each check that mark within a short window. When
 * LegacyTotemHandler.activateForForcedKill succeeds, the handlers cancel the hit and record a
 * totem save, which stops further handling for one tick. Otherwise they zero jrmcBdy, undo other
 * listeners' cancellations and call both setters with 0.
 */
package com.example.examplemod.server;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class HexForcedKillHandler {

    /**
     * Damage at or above this, or infinite damage, counts as forced only when the source also
     * matches; for example, 5.0F from an outOfWorld source is ordinary.
     */
    private static final float FORCED_KILL_DAMAGE_THRESHOLD = 1.0E20F;
    /**
     * A forced-kill mark stays pending while the tick difference is at most 6: for a mark at 100,
     * ticks 94 through 106 qualify and 107 does not.
     */
    private static final long FORCED_KILL_WINDOW_TICKS = 6L;
    /**
     * Ordinary damage within 2 ticks makes looksLikeExternalDirectHealthKill return false, so
     * combat deaths are left alone.
     */
    private static final long RECENT_NORMAL_DAMAGE_WINDOW_TICKS = 2L;
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    private static final String TAG_JRMC_BDY = "jrmcBdy";
    private static final String TAG_JRMC_DAMAGED = "jrmcDamaged";
    private static final String TAG_TOTEM_ALIVE_GUARD_TICKS = "HexLegacyTotemAliveGuardTicks";

    /**
     * Each map stores the tick of the last mark per player. Weak keys drop an entry once its
     * player object is no longer referenced, and each access locks the map itself.
     */
    private static final Map<EntityPlayer, Long> FORCED_KILL_TICKS = new WeakHashMap<EntityPlayer, Long>();
    private static final Map<EntityPlayer, Long> TOTEM_SAVED_KILL_TICKS = new WeakHashMap<EntityPlayer, Long>();
    private static final Map<EntityPlayer, Long> RECENT_NORMAL_DAMAGE_TICKS = new WeakHashMap<EntityPlayer, Long>();

    /**
     * Set before the reflective lookup runs, so a failed lookup is never retried; both methods
     * stay null when the helper class is absent.
     */
    private static boolean jrmcLookupDone;
    private static Method jrmcSetInt;
    private static Method jrmcGetInt;

    /**
     * Runs first and even for cancelled commands, so the mark exists before the kill command's
     * damage arrives.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onCommand(CommandEvent event) {
        if (event == null || event.command == null) return;

        String name = "";
        // If reading the command name fails, it stays empty, which does not match kill and ends
        // handling.
        try { name = event.command.func_71517_b(); } catch (Throwable ignored) {}
        if (name == null || !"kill".equalsIgnoreCase(name)) return;

        try {
            // The sender is marked whenever it is a player, regardless of which target the command
            // names.
            if (event.sender instanceof EntityPlayer) markForcedKill((EntityPlayer) event.sender);
        } catch (Throwable ignored) {}

        try {
            // The first argument is treated as a player name; if func_152612_a finds no one by it,
            // nothing more is marked.
            if (event.parameters != null && event.parameters.length > 0) {
                String targetName = event.parameters[0];
                MinecraftServer server = MinecraftServer.func_71276_C();
                if (server != null && server.func_71203_ab() != null && targetName != null) {
                    EntityPlayerMP target = server.func_71203_ab().func_152612_a(targetName);
                    if (target != null) markForcedKill(target);
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Lowest priority with receiveCanceled lets this see cancellations made by every other
     * listener before it decides.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onLivingAttack(LivingAttackEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) event.entityLiving;
        boolean forced = isForcedKillDamage(event.source, event.ammount)
                || isForcedKillPending(player, event.source);

        // Non-forced hits stamp RECENT_NORMAL_DAMAGE_TICKS, which later keeps a zero-health
        // reading from being taken as an external kill.
        if (!forced) {
            markNormalDamage(player);
            return;
        }

        // Re-marking restarts the window, so the hurt and death events of the same hit still find
        // it pending.
        markForcedKill(player);

        // A successful totem replaces the forced mark with a totem-save mark and cancels the
        // attack.
        if (activateLegacyTotem(player)) {
            markTotemSavedKill(player);
            event.setCanceled(true);
            return;
        }

        // No totem: make sure the forced kill goes through even if another handler cancelled it.
        if (event.isCancelable() && event.isCanceled()) event.setCanceled(false);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onLivingHurt(LivingHurtEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) event.entityLiving;
        boolean forced = isForcedKillDamage(event.source, event.ammount)
                || isForcedKillPending(player, event.source);

        // A totem save from this tick or the previous one still swallows later hurt events, even
        // when the damage no longer looks forced.
        if (!forced && !wasTotemSavedKill(player)) {
            markNormalDamage(player);
            return;
        }

        if (wasTotemSavedKill(player) || activateLegacyTotem(player)) {
            markTotemSavedKill(player);
            // The totem saved the player; swallow this hit entirely.
            event.ammount = 0.0F;
            event.setCanceled(true);
            return;
        }

        // Without a totem, the mark is refreshed and jrmcBdy zeroed before the amount is raised,
        // so the death and update handlers that follow still treat the player as a pending forced
        // kill.
        markForcedKill(player);
        zeroDbcBody(player);

        if (event.isCancelable() && event.isCanceled()) event.setCanceled(false);

        event.ammount = Float.MAX_VALUE;

        // Each setter is tried separately, so a failure in the first still lets the second run.
        try { player.func_110149_m(0.0F); } catch (Throwable ignored) {}
        try { player.func_70606_j(0.0F); } catch (Throwable ignored) {}
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onLivingDeath(LivingDeathEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) event.entityLiving;
        // Within one tick of a totem save, the death is cancelled outright without checking the
        // source.
        if (wasTotemSavedKill(player)) {
            event.setCanceled(true);
            return;
        }

        // Only intervene for pending forced kills or health dropped to zero without a damage event.
        if (!isForcedKillPending(player, event.source) && !looksLikeExternalDirectHealthKill(player)) return;

        if (activateLegacyTotem(player)) {
            markTotemSavedKill(player);
            event.setCanceled(true);
            return;
        }

        // With no totem, jrmcBdy and both setter values are zeroed, and any cancellation by
        // another listener is undone so the death proceeds.
        zeroDbcBody(player);
        try { player.func_110149_m(0.0F); } catch (Throwable ignored) {}
        try { player.func_70606_j(0.0F); } catch (Throwable ignored) {}
        if (event.isCancelable() && event.isCanceled()) event.setCanceled(false);
    }

    /**
     * Catches marks and zero-health states that arrived without a hurt or death event being
     * handled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) event.entityLiving;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        if (wasTotemSavedKill(player)) return;

        // Pending forced-kill marker OR a direct health reduction that arrived
        // without any damage event; handle either from the player tick.
        boolean forced = isForcedKillPending(player, null);
        // Evaluated only when no mark is pending, because it reads jrmcBdy through reflection or
        // NBT.
        boolean directZero = !forced && looksLikeExternalDirectHealthKill(player);

        if (!forced && !directZero) return;

        // This only records the save; the update event itself is left uncancelled.
        if (activateLegacyTotem(player)) {
            markTotemSavedKill(player);
            return;
        }

        // Re-marking on every update keeps the player pending for as long as the zero state lasts.
        markForcedKill(player);
        zeroDbcBody(player);
        try { player.func_110149_m(0.0F); } catch (Throwable ignored) {}
        try { player.func_70606_j(0.0F); } catch (Throwable ignored) {}
    }

    /**
     * Only EntityPlayerMP instances can use a totem, and any exception from LegacyTotemHandler
     * counts as no totem.
     */
    private static boolean activateLegacyTotem(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP)) return false;
        try {
            return LegacyTotemHandler.activateForForcedKill((EntityPlayerMP) player);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Both conditions must hold: the amount is at least the threshold or infinite, and the source
     * is field_76380_i or has type outOfWorld, genericKill or kill, ignoring case. For example,
     * Float.POSITIVE_INFINITY with genericKill gives true, 1.0E19F with kill gives false, and NaN
     * gives false.
     */
    public static boolean isForcedKillDamage(DamageSource source, float amount) {
        if (source == null || Float.isNaN(amount)) return false;

        if (amount < FORCED_KILL_DAMAGE_THRESHOLD && !Float.isInfinite(amount)) return false;

        try {
            if (source == DamageSource.field_76380_i) return true;
        } catch (Throwable ignored) {}

        String type = "";
        try { type = source.field_76373_n; } catch (Throwable ignored) {}
        if (type == null) type = "";
        return "outOfWorld".equalsIgnoreCase(type)
                || "genericKill".equalsIgnoreCase(type)
                || "kill".equalsIgnoreCase(type);
    }

    /**
     * A totem save in the last tick overrides any forced mark; otherwise the mark must lie within
     * FORCED_KILL_WINDOW_TICKS of the current tick in either direction.
     */
    public static boolean isForcedKillPending(EntityPlayer player, DamageSource source) {
        if (player == null) return false;
        if (wasTotemSavedKill(player)) return false;
        long now = currentTick(player);
        synchronized (FORCED_KILL_TICKS) {
            Long marked = FORCED_KILL_TICKS.get(player);
            if (marked == null) return false;
            return Math.abs(now - marked.longValue()) <= FORCED_KILL_WINDOW_TICKS;
        }
    }

    private static void markNormalDamage(EntityPlayer player) {
        if (player == null) return;
        synchronized (RECENT_NORMAL_DAMAGE_TICKS) {
            RECENT_NORMAL_DAMAGE_TICKS.put(player, currentTick(player));
        }
    }

    private static boolean wasRecentlyNormallyDamaged(EntityPlayer player) {
        if (player == null) return false;
        long now = currentTick(player);
        synchronized (RECENT_NORMAL_DAMAGE_TICKS) {
            Long marked = RECENT_NORMAL_DAMAGE_TICKS.get(player);
            return marked != null && Math.abs(now - marked.longValue()) <= RECENT_NORMAL_DAMAGE_WINDOW_TICKS;
        }
    }

    /**
     * True only when func_110143_aJ gives 0 or less, there was no ordinary damage in the last 2
     * ticks, and readDbcBody is positive; an unreadable body value (-1) gives false.
     */
    private static boolean looksLikeExternalDirectHealthKill(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        try {
            if (player.func_110143_aJ() > 0.0F) return false;
        } catch (Throwable ignored) {
            return false;
        }

        // Do not undo normal combat death.
        if (wasRecentlyNormallyDamaged(player)) return false;

        // Health is zero while the body bar still has value.
        return readDbcBody(player) > 0;
    }

    private static void markForcedKill(EntityPlayer player) {
        if (player == null) return;
        synchronized (FORCED_KILL_TICKS) {
            FORCED_KILL_TICKS.put(player, currentTick(player));
        }
    }

    /**
     * Records the save tick and clears the forced mark, so isForcedKillPending stays false even
     * after the one-tick save window lapses.
     */
    private static void markTotemSavedKill(EntityPlayer player) {
        if (player == null) return;
        long now = currentTick(player);
        synchronized (TOTEM_SAVED_KILL_TICKS) {
            TOTEM_SAVED_KILL_TICKS.put(player, now);
        }
        synchronized (FORCED_KILL_TICKS) {
            FORCED_KILL_TICKS.remove(player);
        }
    }

    private static boolean wasTotemSavedKill(EntityPlayer player) {
        if (player == null) return false;
        long now = currentTick(player);
        synchronized (TOTEM_SAVED_KILL_TICKS) {
            Long marked = TOTEM_SAVED_KILL_TICKS.get(player);
            // The save counts for the tick it happened and the one after; a save at tick 100 no
            // longer counts at 102.
            return marked != null && Math.abs(now - marked.longValue()) <= 1L;
        }
    }

    /**
     * Uses func_82737_E on field_70170_p. It falls back to field_70173_aa when field_70170_p is
     * null or the call throws, and to 0 for a null player.
     */
    private static long currentTick(EntityPlayer player) {
        try {
            return player != null && player.field_70170_p != null
                    ? player.field_70170_p.func_82737_E()
                    : (player == null ? 0L : player.field_70173_aa);
        } catch (Throwable ignored) {
            return player == null ? 0L : player.field_70173_aa;
        }
    }

    /**
     * Returns -1 when no value can be found. It tries the reflective getInt first, then the
     * PlayerPersisted compound, then a jrmcBdy entry on the root compound.
     */
    private static int readDbcBody(EntityPlayer player) {
        if (player == null) return -1;

        ensureJrmcMethods();
        if (jrmcGetInt != null) {
            try {
                Object out = jrmcGetInt.invoke(null, player, TAG_JRMC_BDY);
                if (out instanceof Number) return ((Number) out).intValue();
            } catch (Throwable ignored) {}
        }

        try {
            NBTTagCompound root = player.getEntityData();
            if (root == null) return -1;
            if (root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
                NBTTagCompound persisted = root.func_74775_l(TAG_PLAYER_PERSISTED);
                if (persisted != null && persisted.func_74764_b(TAG_JRMC_BDY)) {
                    return persisted.func_74762_e(TAG_JRMC_BDY);
                }
            }
            if (!root.func_74764_b(TAG_JRMC_BDY)) return -1;
            return root.func_74762_e(TAG_JRMC_BDY);
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Writes 0 and the damaged flag to both the root and the PlayerPersisted compound, and removes
     * the totem guard entry from each; the persisted compound is stored back, and is created if
     * missing. The reflective setInt call then runs even if the NBT writes failed.
     */
    private static void zeroDbcBody(EntityPlayer player) {
        if (player == null) return;

        try {
            NBTTagCompound root = player.getEntityData();
            if (root != null) {
                root.func_74768_a(TAG_JRMC_BDY, 0);
                root.func_74757_a(TAG_JRMC_DAMAGED, true);
                root.func_82580_o(TAG_TOTEM_ALIVE_GUARD_TICKS);
                NBTTagCompound persisted = root.func_150297_b(TAG_PLAYER_PERSISTED, 10)
                        ? root.func_74775_l(TAG_PLAYER_PERSISTED)
                        : new NBTTagCompound();
                persisted.func_74768_a(TAG_JRMC_BDY, 0);
                persisted.func_74757_a(TAG_JRMC_DAMAGED, true);
                persisted.func_82580_o(TAG_TOTEM_ALIVE_GUARD_TICKS);
                root.func_74782_a(TAG_PLAYER_PERSISTED, persisted);
            }
        } catch (Throwable ignored) {}

        ensureJrmcMethods();
        if (jrmcSetInt != null) {
            try { jrmcSetInt.invoke(null, Integer.valueOf(0), player, TAG_JRMC_BDY); } catch (Throwable ignored) {}
        }
    }

    /**
     * Synchronized so one thread sets the flag and both fields; getInt is looked up only after
     * setInt is found, so a missing setInt leaves both null.
     */
    private static synchronized void ensureJrmcMethods() {
        if (jrmcLookupDone) return;
        jrmcLookupDone = true;
        try {
            Class<?> helper = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            jrmcSetInt = helper.getMethod("setInt", int.class, EntityPlayer.class, String.class);
            try {
                jrmcGetInt = helper.getMethod("getInt", EntityPlayer.class, String.class);
            } catch (Throwable ignored) {
                jrmcGetInt = null;
            }
        } catch (Throwable ignored) {
            jrmcSetInt = null;
            jrmcGetInt = null;
        }
    }
}
