/*
 * Forge event subscriber that forwards server ticks and living-entity attack, hurt and death
 * events to the survival code. Each handler only delegates. The tick handler splits the two tick
 * phases. The combat handlers pass each event to the matching HexSurvivalEncounterController
 * method.
 */
package com.example.examplemod.survival;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class HexSurvivalTickHandler {

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event == null) {
            return;
        }
        // The START phase runs only the energy-attack hook. The END phase advances the tick
        // counter and drives the encounter controller through the bridge. Any other phase is
        // ignored.
        if (event.phase == TickEvent.Phase.START) {
            SurvivalJrmEnergyAttackSafety.onServerTickStart();
            return;
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        HexSurvivalTickBridge.onServerTick();
    }

    /**
     * HIGHEST priority puts this among the first listeners to see an attack. receiveCanceled means
     * it is still called after the event has been canceled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onLivingAttack(LivingAttackEvent event) {
        HexSurvivalEncounterController.onLivingAttack(event);
    }

    /**
     * Default priority, and without receiveCanceled, so this pass is skipped once the hurt event
     * has been canceled.
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        HexSurvivalEncounterController.onLivingHurt(event);
    }

    /**
     * Lowest-priority pass over the hurt event, also seeing canceled events.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onLivingHurtPost(LivingHurtEvent event) {
        HexSurvivalEncounterController.onLivingHurtPost(event);
    }

    /**
     * HIGHEST priority lets the controller handle the death before default-priority listeners run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingDeath(LivingDeathEvent event) {
        HexSurvivalEncounterController.onLivingDeath(event);
    }
}
