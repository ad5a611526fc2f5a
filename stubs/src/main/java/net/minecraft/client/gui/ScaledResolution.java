/** Stand-in for the Minecraft 1.7.10 client: no pixels; text drawn is recorded so a HUD or a GUI can be read. */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private final int width, height;

    /**
     * The scale is always 2 here, regardless of the GUI scale setting.
     */
    public ScaledResolution(Minecraft mc, int displayWidth, int displayHeight) { width = displayWidth / 2; height = displayHeight / 2; }

    /** getScaledWidth */
    public int func_78326_a() { return width; }
    /** getScaledHeight */
    public int func_78328_b() { return height; }
}
