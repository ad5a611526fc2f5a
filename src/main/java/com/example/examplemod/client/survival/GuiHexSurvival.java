/*
 * Draws a screen entirely from one NBT compound and rebuilds its buttons from that compound's
 * state string. refresh swaps in a newer compound and rebuilds buttons only once the screen is
 * shown. Drawing reads the compound every frame, so text follows a refresh without further work.
 * Every press sends the compound's screen number and the button id to the server. The primary
 * button in an end state or intermission also closes the screen locally.
 */
package com.example.examplemod.client.survival;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketSurvivalGuiAction;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * Hex Survival screen: lobby, pre-fight, round results with the double-or-nothing offer, and the final
 * results, all read from the data of packet 56. Each button answers with packet 58 (screen, action).
 */
@SideOnly(Side.CLIENT)
public class GuiHexSurvival extends GuiScreen {

    /**
     * Never null: the constructor and refresh both substitute an empty compound, whose missing
     * keys read as empty strings, zeros and false.
     */
    private NBTTagCompound data;

    public GuiHexSurvival(NBTTagCompound data) {
        this.data = data == null ? new NBTTagCompound() : data;
    }

    public void refresh(NBTTagCompound data) {
        this.data = data == null ? new NBTTagCompound() : data;
        // field_146297_k is unset until the screen is shown, and showing it builds the buttons
        // anyway, so the rebuild is skipped before then.
        if (field_146297_k != null) func_73866_w_();
    }

    /**
     * RUN_COMPLETE and FAILED are the end states: they show rewards and make the primary button
     * close the screen.
     */
    private boolean terminal() {
        String s = data.func_74779_i("state");
        return "RUN_COMPLETE".equals(s) || "FAILED".equals(s);
    }

    @Override
    public void func_73866_w_() {
        // Cleared first because this runs again on resize and on each refresh; without the clear,
        // buttons would stack up.
        field_146292_n.clear();
        String state = data.func_74779_i("state");
        // Buttons are 200 wide and centred: x is half the width minus 100, and the rows start 40
        // below the middle, 24 apart.
        int x = field_146294_l / 2 - 100;
        int y = field_146295_m / 2 + 40;
        // Unknown states, including an empty one from a missing key, and both end states label the
        // primary Close.
        String primary = "LOBBY".equals(state) ? "Start Run" : "PRE_FIGHT".equals(state) ? "Fight!"
                : "ROUND_COMPLETE".equals(state) ? "Continue" : "INTERMISSION".equals(state) ? "Next Round" : "Close";
        field_146292_n.add(new GuiButton(PacketSurvivalGuiAction.ACTION_PRIMARY, x, y, 200, 20, primary));
        // Between rounds the end-run action is labelled Cash Out. In other non-lobby, non-end
        // states the same action id is labelled Forfeit. The lobby and the end states get no
        // second button.
        if ("ROUND_COMPLETE".equals(state) || "INTERMISSION".equals(state)) {
            field_146292_n.add(new GuiButton(PacketSurvivalGuiAction.ACTION_END_RUN, x, y + 24, 200, 20, "\u00a7aCash Out"));
        } else if (!terminal() && !"LOBBY".equals(state)) {
            field_146292_n.add(new GuiButton(PacketSurvivalGuiAction.ACTION_END_RUN, x, y + 24, 200, 20, "\u00a7cForfeit"));
        }
        // The offer flag alone decides the third button, whatever the state.
        if (data.func_74767_n("offer")) {
            field_146292_n.add(new GuiButton(PacketSurvivalGuiAction.ACTION_DOUBLE_OR_NOTHING, x, y + 48, 200, 20, "\u00a76Double or Nothing"));
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        int cx = field_146294_l / 2;
        // Text starts 80 above the centre and moves down 14 after the title, 12 per header line
        // and 10 per result line.
        int y = field_146295_m / 2 - 80;
        String state = data.func_74779_i("state");
        // Underscores become spaces, e.g. ROUND_COMPLETE shows as ROUND COMPLETE.
        func_73732_a(field_146289_q, "\u00a7bHEX SURVIVAL \u00a78\u2022 \u00a7f" + state.replace('_', ' '), cx, y, -1);
        y += 14;
        func_73732_a(field_146289_q, "\u00a77Run \u00a7f#" + data.func_74763_f("runId") + " \u00a78\u2022 \u00a77"
                + data.func_74779_i("type") + " \u00a78\u2022 \u00a77Round \u00a7f" + data.func_74762_e("round"), cx, y, -1);
        y += 12;
        // The VS line is skipped when no opponent name was sent.
        if (data.func_74779_i("opponent").length() > 0) {
            func_73732_a(field_146289_q, "\u00a77VS \u00a7f" + data.func_74779_i("opponent"), cx, y, -1);
            y += 12;
        }
        // Type 8 requests a list of strings; a missing or differently typed list comes back empty,
        // so no lines are drawn.
        NBTTagList lines = data.func_150295_c("lines", 8);
        for (int i = 0; i < lines.func_74745_c(); i++) {
            func_73732_a(field_146289_q, lines.func_150307_f(i), cx, y, -1);
            y += 10;
        }
        // Drawn 2 below y so the score sits slightly apart from the result lines.
        func_73732_a(field_146289_q, "\u00a77Score \u00a7e" + data.func_74763_f("score") + " \u00a78\u2022 \u00a77Rank \u00a76" + data.func_74779_i("rank"), cx, y + 2, -1);
        y += 14;
        // Only one footer shows: rewards in end states, else the offer text, else the
        // accepted-offer note.
        if (terminal()) {
            func_73732_a(field_146289_q, "\u00a7aRewards: \u00a7e" + data.func_74762_e("tp") + " TP \u00a77| \u00a7a" + data.func_74762_e("exp")
                    + " EXP \u00a77| \u00a7d" + data.func_74763_f("hakiExp") + " Haki EXP \u00a77| \u00a7b" + data.func_74763_f("swordExp") + " Sword EXP", cx, y, -1);
            if (data.func_74779_i("reason").length() > 0) func_73732_a(field_146289_q, "\u00a77" + data.func_74779_i("reason"), cx, y + 10, -1);
        } else if (data.func_74767_n("offer")) {
            func_73732_a(field_146289_q, "\u00a76Double or nothing: win a harder round to double your score, lose it and lose everything.", cx, y, -1);
        } else if (data.func_74767_n("armed")) {
            func_73732_a(field_146289_q, "\u00a76Double or nothing accepted for the next round.", cx, y, -1);
        }
        // The superclass paints the buttons after the text, so they appear on top.
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        if (button == null) return;
        // Closing primaries: the final screen, and the intermission that starts the next round.
        boolean close = button.field_146127_k == PacketSurvivalGuiAction.ACTION_PRIMARY && (terminal() || "INTERMISSION".equals(data.func_74779_i("state")));
        // With no channel the press is dropped, though a closing press still closes the screen.
        if (HexFracNet.CHANNEL != null) HexFracNet.CHANNEL.sendToServer(new PacketSurvivalGuiAction(data.func_74762_e("screen"), button.field_146127_k));
        // Displaying a null screen returns the player to the game.
        if (close) field_146297_k.func_147108_a(null);
    }

    @Override
    public boolean func_73868_f() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
