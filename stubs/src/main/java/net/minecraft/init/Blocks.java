/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

public class Blocks {
    public static final Block field_150350_a = register("air", Material.field_151579_a);
    public static final Block field_150348_b = register("stone", Material.field_151576_e);
    public static final Block field_150346_d = register("dirt", Material.field_151578_c);
    public static final Block field_150359_w = register("glass", Material.field_151592_s);
    public static final Block field_150355_j = register("water", Material.field_151586_h);

    private static Block register(String name, Material material) {
        Block block = new Block(material) {}.func_149663_c(name);
        Block.field_149771_c.register(name, block);
        return block;
    }
}
