/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.block.material;

public class Material {
    /** rock */
    public static final Material field_151576_e = new Material();
}
