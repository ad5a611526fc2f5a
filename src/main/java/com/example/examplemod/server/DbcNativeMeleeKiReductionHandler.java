/*
 * Refunds part of the Ki drained by DBC's own melee combat, using a player's KF level for hits he
 * deals and his KP level for hits he takes. Forge attack and hurt events open one PendingCombat
 * per player in the shared PENDING map and snapshot live Ki. Later events, Hex spend reports and
 * end-of-tick passes then track the lowest Ki seen. The player tick handler settles the window
 * once Ki stops falling or the window ages out, and logout settles it early. Settling removes the
 * Hex spend from the observed drop, shrinks the rest by a percentage, and writes the difference
 * back, capped at the starting Ki minus that Hex spend.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EntityDamageSourceIndirect;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/**
 * Server-side Ki-reduction layer for DBC native melee combat.
 *
 * <p>Attack and hurt events open native attack/defense Ki windows per player.
 * Each window tracks the lowest live jrmcEnrgy value seen and is settled once
 * the Ki stops dropping or the window times out.  Every already-reduced Hex cost
 * recorded during the window is subtracted first; KF and KP reductions are then
 * applied only to the remaining native loss and refunded.</p>
 */
public final class DbcNativeMeleeKiReductionHandler {

    /**
     * With a value of 1, a window that saw a hurt event settles at the end of the first tick after
     * Ki last fell. For example, a drop seen at tick 100 settles at the end of tick 101.
     */
    private static final long STABLE_TICKS_BEFORE_SETTLE = 1L;
    // Longest a window stays open before it is settled or dropped.
    private static final long MAX_WINDOW_TICKS = 4L;

    /**
     * Keys compare by identity, so a player is matched as an object rather than by equals. Each
     * player has one entry, which carries both the attack flag and the defense flag.
     */
    private static final Map<EntityPlayer, PendingCombat> PENDING =
            Collections.synchronizedMap(new IdentityHashMap<EntityPlayer, PendingCombat>());

    /**
     * HIGHEST priority and receiveCanceled let this handler see the attack before others, even
     * when one cancels it. An attack alone earns no refund: unless a hurt event follows, the
     * settle pass drops the window after MAX_WINDOW_TICKS.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void beginNativeMeleeWindow(AttackEntityEvent event) {
        if (!isEnabled() || event == null) {
            return;
        }
        EntityPlayer player = event.entityPlayer;
        if (!isServerPlayer(player)) {
            return;
        }

        PendingCombat pending = armWindow(player, true, false);
        if (pending == null) {
            return;
        }
        pending.attackEvents++;
        pending.lastCombatTick = currentWorldTick(player);
        observeLiveKi(pending, pending.lastCombatTick);
    }

    /**
     * Opens or refreshes an attack window for a direct player attacker and a
     * separate defense window for a hurt player, so KF and KP reductions work
     * independently.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void observeNativeCombatHurt(LivingHurtEvent event) {
        // One event can feed two players. In player-versus-player, both the attacker's outgoing
        // side and the victim's incoming side are updated.
        if (!isEnabled() || event == null) {
            return;
        }

        // Indirect sources, Hex skill damage and internal Haki damage give no attacker, so only
        // the victim side can fire for them.
        EntityPlayer attacker = getDirectPlayerAttacker(event);
        if (isServerPlayer(attacker)) {
            PendingCombat outgoing = armWindow(attacker, true, false);
            if (outgoing != null) {
                long eventTick = currentWorldTick(attacker);
                outgoing.sawOutgoingHurt = true;
                outgoing.outgoingHurtEvents++;
                outgoing.lastCombatTick = eventTick;
                observeLiveKi(outgoing, eventTick);
            }
        }

        EntityPlayer victim = getPlayerVictim(event);
        if (isServerPlayer(victim)) {
            PendingCombat defensive = armWindow(victim, false, true);
            if (defensive != null) {
                long eventTick = currentWorldTick(victim);
                defensive.sawIncomingHurt = true;
                defensive.incomingHurtEvents++;
                defensive.lastCombatTick = eventTick;
                observeLiveKi(defensive, eventTick);
            }
        }
    }


    /**
     * Runs only in the END phase on the server. It does not check isEnabled, so windows opened
     * before the feature was switched off are still settled.
     */
    @SubscribeEvent
    public void settleNativeCombatWindow(TickEvent.PlayerTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END || event.side != Side.SERVER) {
            return;
        }
        EntityPlayer player = event.player;
        if (!isServerPlayer(player)) {
            return;
        }

        PendingCombat pending = PENDING.get(player);
        if (pending == null) {
            return;
        }

        long now = currentWorldTick(player);
        // Ki is sampled once more before deciding, so a drop during this tick counts as recent and
        // delays settling.
        observeLiveKi(pending, now);
        long age = now - pending.startTick;
        // A window with only attack events never settles. Once it reaches MAX_WINDOW_TICKS, it is
        // dropped with no refund.
        if (!pending.sawOutgoingHurt && !pending.sawIncomingHurt) {
            if (age >= MAX_WINDOW_TICKS) {
                PENDING.remove(player);
                if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
                    send(player, "\u00a77Combat window expired without an outgoing or incoming native hurt event.");
                }
            }
            return;
        }
        boolean stable = now - pending.lastDecreaseTick >= STABLE_TICKS_BEFORE_SETTLE;
        boolean timedOut = age >= MAX_WINDOW_TICKS;
        // For example, a window opened at tick 100 with Ki dropping every tick is never stable, so
        // it settles at tick 104, when its age reaches MAX_WINDOW_TICKS.
        if (!stable && !timedOut) {
            return;
        }
        settleAndRemove(pending, now);
    }

    /** A player who leaves gets no more ticks: the open window is settled now (the game saves him after). */
    @SubscribeEvent
    public void settleOnLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Neither isServerPlayer nor isEnabled is checked here; any open window for the player is
        // settled at the current world tick.
        PendingCombat pending = event == null ? null : PENDING.get(event.player);
        if (pending != null) {
            settleAndRemove(pending, currentWorldTick(event.player));
        }
    }

    /**
     * Expects a Hex skill cost that was already reduced. It is counted only while a window is
     * open, and the running total saturates at Integer.MAX_VALUE instead of wrapping. Sampling Ki
     * right after lets the Hex drop lower lowestKi like any other drop, so settling can subtract
     * it back out.
     */
    public static void recordHexSkillKiSpend(EntityPlayer player, int paidCost) {
        if (player == null || paidCost <= 0) {
            return;
        }
        PendingCombat pending = PENDING.get(player);
        if (pending == null) {
            return;
        }
        long total = (long) pending.hexSkillKiSpend + paidCost;
        pending.hexSkillKiSpend = total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
        observeLiveKi(pending, currentWorldTick(player));
    }

    /**
     * Returns null and opens nothing when the requested side's reduction is zero; for example, an
     * attack by a player with KF 0 arms nothing, even if KP is high. An open window is reused: its
     * armed flags can only be turned on, while its levels, percentages, beforeKi and startTick
     * stay as first captured.
     */
    private static PendingCombat armWindow(EntityPlayer player, boolean outgoing, boolean incoming) {
        if (!isServerPlayer(player)) {
            return null;
        }
        int protection = HexDBCPlayerEnergy.getKiProtectionLevel(player);
        int fist = HexDBCPlayerEnergy.getKiFistLevel(player);
        float fistReduction = nativeReductionForLevel(fist, ModConfig.dbcSkillNativeKiFistReductionPerLevelPercent);
        float protectionReduction =
                nativeReductionForLevel(protection, ModConfig.dbcSkillNativeKiProtectionReductionPerLevelPercent);
        boolean armOutgoing = outgoing && fistReduction > 0.0F;
        boolean armIncoming = incoming && protectionReduction > 0.0F;
        if (!armOutgoing && !armIncoming) {
            if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
                // Outgoing is false only for the victim call, so the label follows the side that
                // was asked for.
                String side = outgoing ? "outgoing" : "incoming";
                send(player, "\u00a77No " + side + " native reduction: KP=\u00a7f" + protection
                        + "\u00a77 (" + formatPercent(protectionReduction) + "), KF=\u00a7f" + fist
                        + "\u00a77 (" + formatPercent(fistReduction) + ").");
            }
            return null;
        }

        long now = currentWorldTick(player);
        PendingCombat existing = PENDING.get(player);
        if (existing != null) {
            existing.attackArmed |= armOutgoing;
            existing.defenseArmed |= armIncoming;
            existing.lastCombatTick = now;
            observeLiveKi(existing, now);
            return existing;
        }

        // A negative reading means live Ki could not be read, and without that baseline no window
        // is opened.
        int beforeKi = HexDBCPlayerEnergy.getKiCurrentLive(player);
        if (beforeKi < 0) {
            if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
                send(player, "\u00a7cCould not read live jrmcEnrgy before the combat window.");
            }
            return null;
        }
        PendingCombat pending = new PendingCombat(player, beforeKi, protection, fist,
                protectionReduction, fistReduction, armIncoming, armOutgoing, now);
        PENDING.put(player, pending);
        return pending;
    }

    private static void observeLiveKi(PendingCombat pending, long now) {
        if (pending == null || pending.player == null) {
            return;
        }
        int current = HexDBCPlayerEnergy.getKiCurrentLive(pending.player);
        if (current < 0) {
            return;
        }
        // lowestKi only moves down, and lastDecreaseTick only moves on a new low. Ki regained
        // mid-window therefore neither raises the low nor resets the stability clock.
        pending.lastObservedKi = current;
        if (current < pending.lowestKi) {
            pending.lowestKi = current;
            pending.lastDecreaseTick = now;
        }
    }

    private static void settleAndRemove(PendingCombat pending, long now) {
        if (pending == null || pending.player == null) {
            return;
        }
        EntityPlayer player = pending.player;
        // Removed before any check, so every early return below still closes the window and a
        // later event starts a fresh one.
        PENDING.remove(player);

        int currentKi = HexDBCPlayerEnergy.getKiCurrentLive(player);
        if (currentKi < 0) {
            if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
                send(player, "\u00a7cCould not read live jrmcEnrgy while settling the combat window.");
            }
            return;
        }
        // The Ki read at settle time may be lower than any earlier sample.
        if (currentKi < pending.lowestKi) {
            pending.lowestKi = currentKi;
        }

        // Worked example: beforeKi 1000, lowest 700, current 720, Hex spend 100, reduction 25%.
        // Drain is 300, of which 100 is Hex, leaving a native raw drain of 200. 150 of that is
        // kept, so the refund is 50. The cap is 1000 - 100 = 900, so Ki is set to 770.
        int totalObservedDrain = pending.beforeKi - pending.lowestKi;
        if (totalObservedDrain <= 0) {
            if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
                send(player, "\u00a77" + windowLabel(pending) + " window saw no Ki loss: \u00a7f"
                        + pending.beforeKi + " -> " + currentKi
                        + " \u00a78(attacks=" + pending.attackEvents
                        + ", outgoing=" + pending.outgoingHurtEvents
                        + ", incoming=" + pending.incomingHurtEvents + ").");
            }
            return;
        }

        // Hex spend is clamped to the observed drain, so a recorded cost larger than the drop
        // leaves a native part of zero.
        int alreadyReducedHexSpend = Math.min(totalObservedDrain, Math.max(0, pending.hexSkillKiSpend));
        int rawNativeDrain = totalObservedDrain - alreadyReducedHexSpend;
        if (rawNativeDrain <= 0) {
            if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
                send(player, "\u00a77" + windowLabel(pending) + "-window loss was entirely an already-reduced Hex cost: \u00a7d"
                        + alreadyReducedHexSpend + " Ki\u00a77.");
            }
            return;
        }

        float appliedReduction = reductionForWindow(pending);
        int reducedNativeDrain = applyCapturedReduction(rawNativeDrain, appliedReduction);
        int refund = rawNativeDrain - reducedNativeDrain;
        if (refund <= 0) {
            return;
        }

        // The cap, computed in long and floored at zero, stops a refund from lifting Ki above the
        // starting value minus the Hex cost. If Ki is already at or above the cap, restoredKi does
        // not exceed currentKi and nothing is written.
        long capLong = (long) pending.beforeKi - alreadyReducedHexSpend;
        if (capLong < 0L) {
            capLong = 0L;
        }
        int cap = capLong > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) capLong;
        long restoredLong = (long) currentKi + refund;
        int restoredKi = restoredLong > cap ? cap : (int) restoredLong;
        if (restoredKi <= currentKi) {
            return;
        }

        if (!HexDBCPlayerEnergy.setKiCurrentLive(player, restoredKi)) {
            if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
                send(player, "\u00a7cFailed to write the settled native combat Ki refund.");
            }
            return;
        }

        if (ModConfig.dbcSkillNativeMeleeKiReductionDebug) {
            // Re-read only for the debug line; a failed read, which is negative, counts as zero
            // Ki.
            int verified = HexDBCPlayerEnergy.getKiCurrentLive(player);
            int totalPaidFromStart = pending.beforeKi - Math.max(0, verified);
            send(player, "\u00a77" + windowLabel(pending) + " window \u00a7f" + pending.beforeKi + " -> " + currentKi
                    + "\u00a77, lowest=\u00a7f" + pending.lowestKi
                    + "\u00a77, native raw=\u00a7c" + rawNativeDrain
                    + "\u00a77, refunded=\u00a7b" + refund
                    + "\u00a77, native paid=\u00a7f" + reducedNativeDrain
                    + "\u00a77, live paid=\u00a7f" + totalPaidFromStart
                    + "\u00a77, Hex=\u00a7d" + alreadyReducedHexSpend
                    + " \u00a78(KP " + pending.protectionLevel
                    + "=" + formatPercent(pending.protectionReductionPercent)
                    + ", KF " + pending.fistLevel
                    + "=" + formatPercent(pending.fistReductionPercent)
                    + ", applied=" + formatPercent(appliedReduction)
                    + ", attacks=" + pending.attackEvents
                    + ", outgoing=" + pending.outgoingHurtEvents
                    + ", incoming=" + pending.incomingHurtEvents
                    + ", age=" + (now - pending.startTick) + "t)\u00a77.");
        }
    }

    /**
     * Each direction counts only if it was armed and also saw a matching hurt event. For example,
     * KF 20% and KP 30% in a mixed window give 30%.
     */
    private static float reductionForWindow(PendingCombat pending) {
        if (pending == null) {
            return 0.0F;
        }
        boolean outgoing = pending.sawOutgoingHurt && pending.attackArmed;
        boolean incoming = pending.sawIncomingHurt && pending.defenseArmed;
        if (outgoing && incoming) {
            // Both directions were seen in one window; use the stronger reduction.
            return Math.max(pending.fistReductionPercent, pending.protectionReductionPercent);
        }
        if (incoming) {
            return pending.protectionReductionPercent;
        }
        if (outgoing) {
            return pending.fistReductionPercent;
        }
        return 0.0F;
    }

    /**
     * Level is clamped to 0..10, and the product is limited to the configured maximum, itself
     * clamped to 0..95. For example, level 7 at 5% per level gives 35%, cut to 30% if the maximum
     * is 30.
     */
    private static float nativeReductionForLevel(int level, float perLevelPercent) {
        int safeLevel = Math.max(0, Math.min(10, level));
        float perLevel = Math.max(0.0F, perLevelPercent);
        float cap = Math.max(0.0F, Math.min(95.0F, ModConfig.dbcSkillNativeCombatReductionMaxPercent));
        return Math.min(cap, safeLevel * perLevel);
    }

    /** Applies a clamped percentage in basis points with integer arithmetic, keeping at least 1 Ki. */
    private static int applyCapturedReduction(int baseCost, float reductionPercent) {
        if (baseCost <= 0) {
            return 0;
        }
        // For example, 25% becomes 2500 basis points, leaving 7500, so a base of 200 keeps 200 *
        // 7500 / 10000 = 150.
        int basisPoints = Math.round(Math.max(0.0F, Math.min(95.0F, reductionPercent)) * 100.0F);
        int remainingBasisPoints = 10000 - basisPoints;
        long reduced = ((long) baseCost * remainingBasisPoints) / 10000L;
        // For example, a base of 3 at 80% computes 3 * 2000 / 10000 = 0, which is raised to 1,
        // making the refund 2.
        if (reduced <= 0L) {
            reduced = 1L;
        }
        if (reduced > baseCost) {
            reduced = baseCost;
        }
        return (int) reduced;
    }

    private static boolean isEnabled() {
        return ModConfig.dbcSkillKiReductionEnabled && ModConfig.dbcSkillNativeMeleeKiReductionEnabled;
    }

    private static boolean isServerPlayer(EntityPlayer player) {
        return player != null && player.field_70170_p != null && !player.field_70170_p.field_72995_K;
    }

    /**
     * Falls back to 0 when the player or world is missing or the call throws.
     */
    private static long currentWorldTick(EntityPlayer player) {
        try {
            return player != null && player.field_70170_p != null ? player.field_70170_p.func_82737_E() : 0L;
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static void send(EntityPlayer player, String message) {
        if (player == null || message == null) {
            return;
        }
        try {
            player.func_145747_a(new ChatComponentText("\u00a78[Ki Cost] " + message));
        } catch (Throwable ignored) {
            // Debug chat must never affect the native melee Ki state.
        }
    }

    /**
     * Prints two decimals from a rounded count of hundredths: 12.5 gives 1250, shown as 12.50%,
     * and 7.05 gives 705, shown as 7.05%. Negative values show as 0.00%.
     */
    private static String formatPercent(float value) {
        int hundredths = Math.round(Math.max(0.0F, value) * 100.0F);
        return (hundredths / 100) + "." + (hundredths % 100 < 10 ? "0" : "") + (hundredths % 100) + "%";
    }

    /**
     * Any window without an incoming hurt reads as Attack, including a window settled on logout
     * that saw no hurt at all.
     */
    private static String windowLabel(PendingCombat pending) {
        if (pending == null) {
            return "Combat";
        }
        if (pending.sawOutgoingHurt && pending.sawIncomingHurt) {
            return "Mixed combat";
        }
        return pending.sawIncomingHurt ? "Defense" : "Attack";
    }

    /**
     * Returns the player behind a direct damage source, skipping Hex skill
     * damage, indirect sources and internal Weapon Haki damage.
     */
    private static EntityPlayer getDirectPlayerAttacker(LivingHurtEvent event) {
        if (event == null || event.source == null) {
            return null;
        }
        DamageSource source = event.source;
        if (source instanceof HexSkillDamageSource || source instanceof EntityDamageSourceIndirect) {
            return null;
        }
        if (WeaponHakiHelper.isInternalHakiDamage(source)) {
            return null;
        }
        // The source's owner must be a player, and the source's other entity must be absent or
        // that same player; any other pairing yields no attacker.
        Entity owner = source.func_76346_g();
        if (!(owner instanceof EntityPlayer)) {
            return null;
        }
        EntityPlayer player = (EntityPlayer) owner;
        Entity direct = source.func_76364_f();
        if (direct != null && direct != player) {
            return null;
        }
        return player;
    }

    /**
     * Any hurt player counts, whatever the source, including Hex skill and indirect damage.
     */
    private static EntityPlayer getPlayerVictim(LivingHurtEvent event) {
        return event != null && event.entityLiving instanceof EntityPlayer
                ? (EntityPlayer) event.entityLiving
                : null;
    }

    /**
     * The final fields are a snapshot taken when the window opened; the rest are updated by events
     * and ticks while it stays open.
     */
    private static final class PendingCombat {
        final EntityPlayer player;
        final int beforeKi;
        final int protectionLevel;
        final int fistLevel;
        final float protectionReductionPercent;
        final float fistReductionPercent;
        final long startTick;

        boolean defenseArmed;
        boolean attackArmed;
        boolean sawOutgoingHurt;
        boolean sawIncomingHurt;
        long lastCombatTick;
        long lastDecreaseTick;
        int lowestKi;
        int lastObservedKi;
        int attackEvents;
        int outgoingHurtEvents;
        int incomingHurtEvents;
        int hexSkillKiSpend;

        PendingCombat(EntityPlayer player, int beforeKi, int protectionLevel, int fistLevel,
                float protectionReductionPercent, float fistReductionPercent, boolean defenseArmed,
                boolean attackArmed, long startTick) {
            this.player = player;
            this.beforeKi = beforeKi;
            this.protectionLevel = protectionLevel;
            this.fistLevel = fistLevel;
            this.protectionReductionPercent = protectionReductionPercent;
            this.fistReductionPercent = fistReductionPercent;
            this.defenseArmed = defenseArmed;
            this.attackArmed = attackArmed;
            this.startTick = startTick;
            this.lastCombatTick = startTick;
            this.lastDecreaseTick = startTick;
            // lowestKi starts at beforeKi, so a window in which Ki never falls settles with zero
            // drain.
            this.lowestKi = beforeKi;
            this.lastObservedKi = beforeKi;
        }
    }
}
