/*
 * Draws a Hex Hub panel titled by the mode number from HexHubClientHooks. Only in mode 2 does it
 * also list the feed strings below the title. Each feed string is split on newlines: its first
 * line becomes a highlighted title and the remaining lines become indented body lines. A single
 * Close button dismisses the screen.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.client.HexHubClientHooks;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

/**
 * The Hex Hub on the mode the server opened (HexHubClientHooks); its server mode shows the server feed's
 * posts, each a title and its lines.
 */
@SideOnly(Side.CLIENT)
public class GuiHexHub extends GuiScreen {

    /**
     * Indexed by mode. A mode outside 0..2 is titled "mode N" instead.
     */
    private static final String[] MODES = new String[] { "Normal", "Client", "Server" };

    @Override
    public void func_73866_w_() {
        this.field_146292_n.clear();
        this.field_146292_n.add(new GuiButton(0, this.field_146294_l / 2 - 38, this.field_146295_m / 2 + 70, 76, 18, "Close"));
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        int cx = this.field_146294_l / 2;
        int top = this.field_146295_m / 2 - 90;
        int mode = HexHubClientHooks.getMode();
        this.func_73734_a(cx - 160, top - 4, cx + 160, top + 184, 0x80101010);
        this.func_73732_a(this.field_146289_q, "Hex Hub - " + (mode >= 0 && mode < MODES.length ? MODES[mode] : "mode " + mode), cx, top + 6, 0xFFFFFF);
        // Mode 2 is the "Server" entry of MODES. Other modes show only the title.
        if (mode == 2) {
            List<String> feed = HexHubClientHooks.getFeed();
            int y = top + 24;
            for (int i = 0; i < feed.size(); i++) {
                // Example: "T\nA\nB" draws T at cx - 152, then A and B 8 pixels further in. y
                // moves by 12 + 10 + 10 = 32 before the next post.
                String[] lines = feed.get(i).split("\n");
                this.func_73731_b(this.field_146289_q, lines[0], cx - 152, y, 0xFFE27A);
                y += 12;
                for (int j = 1; j < lines.length; j++) {
                    this.func_73731_b(this.field_146289_q, lines[j], cx - 144, y, 0xD8D8D8);
                    y += 10;
                }
            }
        }
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        // Every button closes the screen, since Close (id 0) is the only one added.
        this.field_146297_k.func_147108_a(null);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }
}
