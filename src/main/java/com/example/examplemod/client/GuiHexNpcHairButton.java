/*
 * Draws a fixed 16-pixel-high button: a border rectangle, a dark inset fill and a centred label.
 * Style 0 uses a light blue accent, and any other style uses orange.
 */
package com.example.examplemod.client;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;

/** The small "HEX HAIR" / "COPY ME" buttons added to the NPC display editor; style 0 editor, 1 copy. */
@SideOnly(Side.CLIENT)
public class GuiHexNpcHairButton extends GuiButton {
    private final int style;

    public GuiHexNpcHairButton(int id, int x, int y, int width, String text, int style) {
        super(id, x, y, width, 16, text);
        this.style = style;
    }

    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        if (!this.field_146125_m || mc == null) return;
        // The box is half-open, so the pixel at x + width is already outside it.
        boolean hover = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
        int border = style == 0 ? 0xFF66CCFF : 0xFFFFB347;
        // This fills the whole button; the 1-pixel inset drawn next covers it, leaving only a
        // border, which shows the accent while the mouse is over it.
        func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, hover ? border : 0xFF202020);
        func_73734_a(this.field_146128_h + 1, this.field_146129_i + 1, this.field_146128_h + this.field_146120_f - 1, this.field_146129_i + this.field_146121_g - 1, hover ? 0xCC404040 : 0xCC303030);
        // With a height of 16, the label starts (16 - 8) / 2 = 4 pixels down. A disabled button
        // draws its label in grey.
        func_73732_a(mc.field_71466_p, this.field_146126_j, this.field_146128_h + this.field_146120_f / 2, this.field_146129_i + (this.field_146121_g - 8) / 2, this.field_146124_l ? border : 0xFF888888);
    }
}
