/*
 * Draws a Daily/Weekly panel from state held in DailyWeeklyClientHooks. Each frame it reads the
 * current view number and the quest compound, then draws a title and one row per quest key,
 * sorted. Buttons are drawn last. Each tab button uses a view id as its button id, so a click
 * sends that id to the server in a request packet. The screen never changes view itself; it only
 * redraws what the hooks hold on later frames.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.api.HexDailyWeeklyAPI;
import com.example.examplemod.client.DailyWeeklyClientHooks;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketDailyWeeklyRequest;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.Iterator;
import java.util.TreeSet;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.nbt.NBTTagCompound;

/**
 * The native Daily/Weekly GUI: the view the server sent (packet 45) with the player's DWQ_* quest values, read
 * from DailyWeeklyClientHooks. The tabs ask the server for their view (packet 44).
 */
@SideOnly(Side.CLIENT)
public class GuiHexDailyWeekly extends GuiScreen {

    private static final String[] VIEWS = new String[] { "Overview", "Daily", "Weekly" };
    /**
     * Close uses id 3. A view id equal to 3 would be handled as Close instead of being sent as a
     * request.
     */
    private static final int BUTTON_CLOSE = 3;

    @Override
    public void func_73866_w_() {
        // Cleared first so that a repeated init rebuilds the list instead of stacking duplicate
        // buttons.
        this.field_146292_n.clear();
        // left is 120 pixels left of centre. Three 76-wide tabs at offsets 0, 82 and 164 leave
        // 6-pixel gaps and end at left + 240, so the row is centred. Close sits under the middle
        // tab.
        int left = this.field_146294_l / 2 - 120;
        int top = this.field_146295_m / 2 - 90;
        this.field_146292_n.add(new GuiButton(HexDailyWeeklyAPI.VIEW_OVERVIEW, left, top + 20, 76, 18, VIEWS[0]));
        this.field_146292_n.add(new GuiButton(HexDailyWeeklyAPI.VIEW_DAILY, left + 82, top + 20, 76, 18, VIEWS[1]));
        this.field_146292_n.add(new GuiButton(HexDailyWeeklyAPI.VIEW_WEEKLY, left + 164, top + 20, 76, 18, VIEWS[2]));
        this.field_146292_n.add(new GuiButton(BUTTON_CLOSE, left + 82, top + 160, 76, 18, "Close"));
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        int cx = this.field_146294_l / 2;
        int top = this.field_146295_m / 2 - 90;
        int view = DailyWeeklyClientHooks.getView();
        this.func_73734_a(cx - 124, top - 4, cx + 124, top + 184, 0x80101010);
        // A view outside 0..2 still gets a title: for example, -1 shows "view -1" instead of
        // indexing past VIEWS.
        this.func_73732_a(this.field_146289_q, "Daily/Weekly - " + (view >= 0 && view < VIEWS.length ? VIEWS[view] : "view " + view), cx, top + 6, 0xFFFFFF);
        NBTTagCompound quests = DailyWeeklyClientHooks.getQuests();
        int y = top + 46;
        // Keys are copied into a TreeSet so the rows come out in the same sorted order every
        // frame. Each row shows a key and its tag's text, 12 pixels apart, starting at top + 46.
        Iterator it = new TreeSet(quests.func_150296_c()).iterator();
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            this.func_73731_b(this.field_146289_q, key + " " + quests.func_74781_a(key), cx - 116, y, 0xD8D8D8);
            y += 12;
        }
        // Called last so the buttons draw over the panel and the rows.
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        // Any other button id is taken as a view and sent to the server. If no channel is set up,
        // the click does nothing.
        if (button.field_146127_k == BUTTON_CLOSE) this.field_146297_k.func_147108_a(null);
        else if (HexFracNet.CHANNEL != null) HexFracNet.CHANNEL.sendToServer(new PacketDailyWeeklyRequest(button.field_146127_k));
    }

    @Override
    public boolean func_73868_f() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
