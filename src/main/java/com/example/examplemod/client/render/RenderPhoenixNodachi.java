/*
 * Holds one static register method that accepts an item and ignores it.
 */
package com.example.examplemod.client.render;

import net.minecraft.item.Item;

public class RenderPhoenixNodachi {
    public static void register(Item item) {}
}
