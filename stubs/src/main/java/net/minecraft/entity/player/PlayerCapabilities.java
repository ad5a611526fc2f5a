/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.entity.player;

public class PlayerCapabilities {
    /** isCreativeMode */
    public boolean field_75098_d;
}
