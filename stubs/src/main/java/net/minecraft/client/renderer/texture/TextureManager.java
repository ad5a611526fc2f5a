/** Stand-in for the Minecraft 1.7.10 client: no pixels; text drawn is recorded so a HUD or a GUI can be read. */
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
    /** Host: the last texture bound. */
    public ResourceLocation bound;

    /** bindTexture */
    public void func_110577_a(ResourceLocation location) { bound = location; }
}
