/*
 * An entity renderer overriding the render call with an empty body, so it draws nothing for its
 * entities.
 */
package com.example.examplemod.client.render;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.entity.Entity;

public class RenderHexDragon extends Render {
    @Override
    public void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {}
}
