/*
 * Runs a pulse-and-cooldown healing cycle on the server for players who carry a next-gen orb while
 * the config option is enabled. Progress is kept in the player's entity data as world-time
 * deadlines for the next pulse, the pulse end and the next heal, plus a flag marking the first
 * active tick. On that first tick a pulse becomes due at once. A pulse heals every configured
 * number of ticks until it ends, then a cooldown schedules the next pulse. Losing the orb or
 * disabling the feature wipes every key, so the cycle restarts from scratch on return.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.survival.HexSurvivalEncounterController;
import com.example.examplemod.util.HexUnifiedNBT;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

public class HexNextGenOrbRegenHandler {

    /**
     * The deadline keys are world total-time ticks; an absent key reads as 0, meaning unset.
     */
    private static final String TAG_NEXT_PULSE = "HexNextGenOrbRegenNextPulse";
    private static final String TAG_PULSE_END = "HexNextGenOrbRegenPulseEnd";
    private static final String TAG_NEXT_HEAL = "HexNextGenOrbRegenNextHeal";
    private static final String TAG_WAS_ACTIVE = "HexNextGenOrbRegenWasActive";

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof EntityPlayer)) return;

        EntityPlayer player = event.player;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        // Checked every tick, so this clear runs each tick the orb is absent.
        if (!ModConfig.nextGenOrbRegenEnabled || !HexCooldownReductionHelper.hasNextGenOrb(player)) {
            clearPulseState(player);
            return;
        }

        NBTTagCompound data = HexUnifiedNBT.entityData(player);
        if (data == null) return;

        // All deadlines are compared against world total time, not the player's own tick count.
        long now = player.field_70170_p.func_82737_E();
        long nextPulse = data.func_74763_f(TAG_NEXT_PULSE);
        long pulseEnd = data.func_74763_f(TAG_PULSE_END);
        long nextHeal = data.func_74763_f(TAG_NEXT_HEAL);
        // First active tick makes a pulse due immediately.
        if (!data.func_74767_n(TAG_WAS_ACTIVE)) {
            data.func_74757_a(TAG_WAS_ACTIVE, true);
            data.func_74772_a(TAG_NEXT_PULSE, now);
            nextPulse = now;
        }

        // During a pulse a heal fires when the next-heal time is unset or reached. Example: a
        // pulse set at tick 1000 with 100 pulse ticks and a heal every 20 heals at 1001, 1021,
        // 1041, 1061 and 1081, and stops at 1100.
        if (pulseEnd > now) {
            int healEvery = Math.max(1, ModConfig.nextGenOrbRegenHealEveryTicks);
            if (nextHeal <= 0L || now >= nextHeal) {
                healPlayer(player);
                data.func_74772_a(TAG_NEXT_HEAL, now + healEvery);
            }
            return;
        }

        // First tick after the pulse ends: clear it and start the cooldown, returning so no new
        // pulse begins on the same tick. Example: end at 1100 with cooldown 200 makes the next
        // pulse due at 1300.
        if (pulseEnd > 0L) {
            data.func_82580_o(TAG_PULSE_END);
            data.func_82580_o(TAG_NEXT_HEAL);
            data.func_74772_a(TAG_NEXT_PULSE, now + Math.max(1, ModConfig.nextGenOrbRegenCooldownTicks));
            return;
        }

        if (nextPulse > 0L && now < nextPulse) return;

        // Starting a pulse does not heal on this tick; NEXT_HEAL set to now makes the first heal
        // happen on the next tick.
        int pulseTicks = Math.max(1, ModConfig.nextGenOrbRegenPulseTicks);
        data.func_74772_a(TAG_PULSE_END, now + pulseTicks);
        data.func_74772_a(TAG_NEXT_HEAL, now);
    }

    /**
     * Removing the active flag too means the next activation gets an immediate pulse.
     */
    private static void clearPulseState(EntityPlayer player) {
        if (player == null) return;
        try {
            NBTTagCompound data = HexUnifiedNBT.entityData(player);
            if (data == null) return;
            data.func_82580_o(TAG_NEXT_PULSE);
            data.func_82580_o(TAG_PULSE_END);
            data.func_82580_o(TAG_NEXT_HEAL);
            data.func_82580_o(TAG_WAS_ACTIVE);
        } catch (Throwable ignored) {}
    }

    private static void healPlayer(EntityPlayer player) {
        if (player == null) return;

        // Falls back to the orb controller's resolved values when the DBC helper gives a
        // non-positive max or a negative current. NaN fails these checks as well.
        float max = HexDBCStatsHelper.getBodyMax(player);
        float cur = HexDBCStatsHelper.getBodyCurrent(player);
        if (!(max > 0.0f) || !(cur >= 0.0f)) {
            max = HexOrbEffectsController.debugGetResolvedBodyMax(player);
            cur = HexOrbEffectsController.debugGetResolvedBodyCur(player);
        }
        if (!(max > 0.0f) || !(cur >= 0.0f) || cur >= max) return;

        // The fraction is clamped to 0..1, raised to the configured minimum, then capped at the
        // missing amount. Example: max 10000, current 9900, 0.02 gives 200, capped to 100.
        float pct = ModConfig.nextGenOrbRegenBodyPercentPerHeal;
        if (pct < 0.0f) pct = 0.0f;
        if (pct > 1.0f) pct = 1.0f;

        float amount = max * pct;
        if (ModConfig.nextGenOrbRegenBodyMinPerHeal > amount) {
            amount = ModConfig.nextGenOrbRegenBodyMinPerHeal;
        }

        float missing = max - cur;
        if (amount > missing) amount = missing;
        if (amount <= 0.0f) return;

        // Utility is reported only when the heal call returns true, and only for server players.
        if (HexOrbEffectsController.healDbcBodyClamped(player, amount)) {
            if (player instanceof EntityPlayerMP) {
                try {
                    HexSurvivalEncounterController.reportProcUtility((EntityPlayerMP) player, "hexproc_nextgen_regen", 0.15D);
                } catch (Throwable ignored) {}
            }
        }
    }
}
