/*
 * Its only method, register, receives an item and has an empty body.
 */
package com.example.examplemod.client.render;

import net.minecraft.item.Item;

public class RenderEnergyScythe {
    public static void register(Item item) {}
}
