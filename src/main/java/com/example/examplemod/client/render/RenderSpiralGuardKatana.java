/*
 * register takes an item argument, but its empty body performs no work.
 */
package com.example.examplemod.client.render;

import net.minecraft.item.Item;

public class RenderSpiralGuardKatana {
    public static void register(Item item) {}
}
