/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.util.RegistryNamespaced;

public class Block {
    public static final RegistryNamespaced field_149771_c = new RegistryNamespaced();
    private String unlocalizedName = "";

    /**
     * The material is ignored here, while Minecraft's Block keeps it.
     */
    protected Block(Material material) {}

    /** setBlockName */
    public Block func_149663_c(String name) { unlocalizedName = name; return this; }

    /** getRenderType */
    public int func_149645_b() { return 0; }

    /** getUnlocalizedName */
    public String func_149739_a() { return "tile." + unlocalizedName; }
}
