/** Stand-in for the Minecraft 1.7.10 client: no pixels; text drawn is recorded so a HUD or a GUI can be read. */
package net.minecraft.client.gui;

public class Gui {
    protected float field_73735_i;

    /** drawRect */
    public static void func_73734_a(int left, int top, int right, int bottom, int color) {}

    /** drawCenteredString */
    public void func_73732_a(FontRenderer font, String text, int x, int y, int color) { font.func_78261_a(text, x - font.func_78256_a(text) / 2, y, color); }

    /** drawString */
    public void func_73731_b(FontRenderer font, String text, int x, int y, int color) { font.func_78261_a(text, x, y, color); }
}
