/*
 * Calls tickActiveEntities once per client tick, only in the END phase, so charge animations are
 * re-applied and lapsed windows expire between packets.
 */
package com.example.examplemod.client.survival;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public final class SurvivalTransformAnimationClientTicker {
   @SubscribeEvent
   public void onClientTick(TickEvent.ClientTickEvent event) {
      if (event != null && event.phase == TickEvent.Phase.END) {
         SurvivalTransformAnimationClientState.tickActiveEntities();
      }
   }
}
