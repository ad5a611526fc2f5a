/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

public class Blocks {
    public static final Block field_150350_a = register("air");
    public static final Block field_150348_b = register("stone");
    public static final Block field_150346_d = register("dirt");
    public static final Block field_150359_w = register("glass");
    public static final Block field_150355_j = register("water");

    private static Block register(String name) {
        Block block = new Block(Material.field_151576_e) {}.func_149663_c(name);
        Block.field_149771_c.register(name, block);
        return block;
    }
}
