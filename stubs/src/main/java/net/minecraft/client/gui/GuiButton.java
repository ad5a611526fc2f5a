/** Stand-in for the Minecraft 1.7.10 client: no pixels; text drawn is recorded so a HUD or a GUI can be read. */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiButton extends Gui {
    public int field_146127_k, field_146128_h, field_146129_i, field_146120_f = 200, field_146121_g = 20;
    public String field_146126_j;
    public boolean field_146124_l = true, field_146125_m = true;

    public GuiButton(int id, int x, int y, String text) { this(id, x, y, 200, 20, text); }

    public GuiButton(int id, int x, int y, int width, int height, String text) {
        field_146127_k = id; field_146128_h = x; field_146129_i = y; field_146120_f = width; field_146121_g = height; field_146126_j = text;
    }

    /** drawButton */
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        // Only the label is drawn, always in 0xE0E0E0; the client also draws a background and
        // recolours the label when the button is disabled or hovered.
        if (field_146125_m) func_73732_a(mc.field_71466_p, field_146126_j, field_146128_h + field_146120_f / 2, field_146129_i + (field_146121_g - 8) / 2, 0xE0E0E0);
    }

    /** mousePressed */
    public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
        return field_146124_l && field_146125_m && mouseX >= field_146128_h && mouseY >= field_146129_i
                && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
    }
}
