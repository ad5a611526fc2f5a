/** Stand-in for the Minecraft 1.7.10 client: no pixels; text drawn is recorded so a HUD or a GUI can be read. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;

public class GuiScreen extends Gui {
    public Minecraft field_146297_k;
    public int field_146294_l, field_146295_m;
    protected List field_146292_n = new ArrayList();
    protected FontRenderer field_146289_q;

    /** setWorldAndResolution */
    public void func_146280_a(Minecraft mc, int width, int height) {
        field_146297_k = mc; field_146289_q = mc.field_71466_p; field_146294_l = width; field_146295_m = height;
        field_146292_n.clear();
        // No InitGuiEvent.Pre is posted here, unlike Forge, which posts it before the clear and
        // initGui.
        func_73866_w_();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.GuiScreenEvent.InitGuiEvent.Post(this, field_146292_n));
    }

    /** initGui */
    public void func_73866_w_() {}

    /** drawScreen */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (Object b : field_146292_n) ((GuiButton) b).func_146112_a(field_146297_k, mouseX, mouseY);
    }

    /** drawDefaultBackground */
    public void func_146276_q_() {}

    /** keyTyped */
    protected void func_73869_a(char c, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) field_146297_k.func_147108_a(null);
    }

    /** mouseClicked: the button under the mouse is performed */
    protected void func_73864_a(int mouseX, int mouseY, int button) {
        if (button != 0) return;
        for (Object o : new ArrayList(field_146292_n)) {
            GuiButton b = (GuiButton) o;
            if (b.func_146116_c(field_146297_k, mouseX, mouseY)) {
                // Only the Pre event fires here; Forge also posts ActionPerformedEvent.Post
                // afterwards.
                if (!net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.GuiScreenEvent.ActionPerformedEvent.Pre(this, b, field_146292_n))) func_146284_a(b);
                return;
            }
        }
    }

    /** mouseMovedOrUp */
    protected void func_146286_b(int mouseX, int mouseY, int state) {}

    /** mouseClickMove */
    protected void func_146273_a(int mouseX, int mouseY, int button, long time) {}

    /** actionPerformed */
    protected void func_146284_a(GuiButton button) {}

    /** updateScreen */
    public void func_73876_c() {}

    /** onGuiClosed */
    public void func_146281_b() {}

    /** doesGuiPauseGame */
    public boolean func_73868_f() { return true; }

    /** Host: a click at x, y with the left button. */
    public void click(int x, int y) { func_73864_a(x, y, 0); func_146286_b(x, y, 0); }

    /** Host: a typed key. */
    public void type(char c, int keyCode) { func_73869_a(c, keyCode); }

    /** Host: the buttons on the screen. */
    public List buttons() { return field_146292_n; }
}
