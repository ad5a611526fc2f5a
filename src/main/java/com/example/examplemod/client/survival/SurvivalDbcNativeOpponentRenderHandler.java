/*
 * Before each living entity renders, looks up its entity id in the client transform-animation
 * state. While that entity is transforming, it has that state reapply the charge animation to it.
 * Null events or entities are ignored, so the handler never touches rendering otherwise.
 */
package com.example.examplemod.client.survival;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraftforge.client.event.RenderLivingEvent;

/** Keeps the charge pose on a survival opponent while its transformation (packet 59) plays. */
@SideOnly(Side.CLIENT)
public class SurvivalDbcNativeOpponentRenderHandler {

    @SubscribeEvent
    public void onRenderLivingPre(RenderLivingEvent.Pre event) {
        if (event == null || event.entity == null) return;
        if (SurvivalTransformAnimationClientState.isTransforming(event.entity.func_145782_y())) {
            SurvivalTransformAnimationClientState.ensureClientChargeAnimation(event.entity);
        }
    }
}
