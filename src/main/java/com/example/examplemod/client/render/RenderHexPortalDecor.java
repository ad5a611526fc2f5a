/*
 * Stores a render id drawn from FML's registry on register; RENDER_ID reads -1 until then.
 */
package com.example.examplemod.client.render;

import cpw.mods.fml.client.registry.RenderingRegistry;

public class RenderHexPortalDecor {
    public static int RENDER_ID = -1;

    public static void register() {
        RENDER_ID = RenderingRegistry.getNextAvailableRenderId();
    }
}
