/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.block.material;

public class Material {
    /** air */
    public static final Material field_151579_a = new Material();
    /** ground */
    public static final Material field_151578_c = new Material();
    /** rock */
    public static final Material field_151576_e = new Material();
    /** water */
    public static final Material field_151586_h = new Material();
    /** glass */
    public static final Material field_151592_s = new Material();
}
