/** Stand-in for the Minecraft 1.7.10 client: no pixels; text drawn is recorded so a HUD or a GUI can be read. */
package net.minecraft.client.gui;

import org.lwjgl.input.Keyboard;

public class GuiTextField extends Gui {
    private final FontRenderer font;
    public int field_146209_f, field_146210_g, field_146218_h, field_146219_i;
    private String text = "";
    private int maxLength = 32;
    private boolean focused;

    public GuiTextField(FontRenderer font, int x, int y, int width, int height) {
        this.font = font; field_146209_f = x; field_146210_g = y; field_146218_h = width; field_146219_i = height;
    }

    /** updateCursorCounter */
    public void func_146178_a() {}
    /** getText */
    public String func_146179_b() { return text; }
    /** setText */
    public void func_146180_a(String value) { text = value.length() > maxLength ? value.substring(0, maxLength) : value; }
    /** setMaxStringLength */
    public void func_146203_f(int max) { maxLength = max; if (text.length() > max) text = text.substring(0, max); }
    /** drawTextBox */
    public void func_146194_f() { font.func_78261_a(text, field_146209_f + 4, field_146210_g + (field_146219_i - 8) / 2, 0xE0E0E0); }

    /** mouseClicked: focus follows the click */
    public void func_146192_a(int x, int y, int button) {
        focused = x >= field_146209_f && x < field_146209_f + field_146218_h && y >= field_146210_g && y < field_146210_g + field_146219_i;
    }

    /** textboxKeyTyped */
    public boolean func_146201_a(char c, int keyCode) {
        if (!focused) return false;
        // Only backspace and typing at the end are handled; the client also keeps a cursor and
        // selection, copies and pastes, and refuses the section sign.
        if (keyCode == Keyboard.KEY_BACK) { if (text.length() > 0) text = text.substring(0, text.length() - 1); return true; }
        if (c >= ' ' && c != 127 && text.length() < maxLength) { text = text + c; return true; }
        return false;
    }
}
