/*
 * register takes a block but ignores it; the method body is empty.
 */
package com.example.examplemod.client.render;

import net.minecraft.block.Block;

public class ItemCursedDiamondFoodRenderer {
    public static void register(Block block) {}
}
