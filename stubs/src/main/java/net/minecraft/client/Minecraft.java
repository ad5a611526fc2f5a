/** Stand-in for the Minecraft 1.7.10 client: no pixels; text drawn is recorded so a HUD or a GUI can be read. */
package net.minecraft.client;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class Minecraft {
    private static Minecraft instance;

    public EntityPlayer field_71439_g;
    public World field_71441_e;
    public GuiScreen field_71462_r;
    public EntityLivingBase field_71451_h;
    public FontRenderer field_71466_p = new FontRenderer();
    public final TextureManager field_71446_o = new TextureManager();
    public int field_71443_c = 854, field_71440_d = 480;

    public Minecraft() { instance = this; }

    /** getMinecraft */
    public static Minecraft func_71410_x() { return instance; }

    /** getSystemTime: LWJGL's Sys.getTime in milliseconds, which on Linux and Mac is the wall clock. */
    public static long func_71386_F() { return System.currentTimeMillis(); }

    /** displayGuiScreen */
    public void func_147108_a(GuiScreen screen) {
        if (field_71462_r != null) field_71462_r.func_146281_b();
        field_71462_r = screen;
        // A null screen stays null here; Minecraft opens the main menu instead when no world is
        // loaded.
        if (screen != null) {
            net.minecraft.client.gui.ScaledResolution res = new net.minecraft.client.gui.ScaledResolution(this, field_71443_c, field_71440_d);
            screen.func_146280_a(this, res.func_78326_a(), res.func_78328_b());
        }
    }

    /** func_152344_a: runs the task on the client thread; the host has one thread, so now. */
    public void func_152344_a(Runnable task) { task.run(); }
}
