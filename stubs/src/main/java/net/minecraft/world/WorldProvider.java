/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.world;

public class WorldProvider {
    public int field_76574_g;
}
