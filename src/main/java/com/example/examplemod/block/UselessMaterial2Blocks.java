/*
 * Holds one static block field, assigned outside this class.
 */
package com.example.examplemod.block;

import net.minecraft.block.Block;

public final class UselessMaterial2Blocks {
    public static Block CURSED_DIAMOND_FOOD;

    private UselessMaterial2Blocks() {}
}
