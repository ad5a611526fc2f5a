/*
 * A client-only editor screen for hair color settings, used either for the local player or,
 * through createForNpc, for one NPC entity. The constructors normalize and clamp their inputs into
 * plain fields. The build method lays out buttons for the current page, the action handler changes
 * those fields, and each change is pushed to a live preview: in NPC mode it is written onto the
 * entity, otherwise it goes to a client hook found by reflection. Apply sends the settings to the
 * server. The picker page is a sub-page opened from a color button, and it returns to the page
 * that opened it through a page change queued for the next update. In NPC mode the last applied
 * profile is kept and put back on the entity when the screen closes, so edits that were only
 * previewed do not stay on the NPC.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexHairColorApply;
import com.example.examplemod.network.PacketHexNpcHairApply;
import com.example.examplemod.npc.hair.HexNpcHairData;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class GuiHexHairColor extends GuiScreen {

    /**
     * Array order is the cycling order used by nextValue, and a value not found in an array
     * restarts the cycle at its first entry.
     */
    private static final String[] MODES = new String[] { "tweak", "replace", "off" };
    private static final String[] OVERLAYS = new String[] { "off", "split", "gradient", "multi", "chaosmulti", "rainbow", "debugnodes" };
    private static final String[] AXES = new String[] { "back", "front", "sides", "left", "right" };
    /**
     * "strobe" has no direct button among 221-226 and is reached only by cycling with button 22.
     */
    private static final String[] ANIMS = new String[] { "off", "pulse", "breath", "strobe", "wave", "cycle", "rainbowwave" };

    /**
     * Pages 0-5 index the tabbed layout. PAGE_PICKER has no tab, and tabButtonIdForPage maps each
     * other page to one of the tab ids 900-904.
     */
    private static final int PAGE_GENERAL = 0;
    private static final int PAGE_COLORS = 1;
    private static final int PAGE_PICKER = 2;
    private static final int PAGE_OVERLAY = 3;
    private static final int PAGE_ANIM = 4;
    private static final int PAGE_SSJ4 = 5;

    /**
     * These fields exist only while the Overlay (split, steps) or Animation (speed) page is built.
     * Every use checks for null because each rebuild sets them back to null.
     */
    private GuiTextField splitField;
    private GuiTextField stepsField;
    private GuiTextField speedField;

    private int page = PAGE_GENERAL;

    private boolean enabled;
    private boolean persist;

    private String mode;
    private String overlay;
    private String axis;
    private String anim;

    /**
     * Each color slot holds either a 24-bit RGB value or -1 for unset. setSlotColor keeps this
     * rule. Slots 1-4 are color1-color4, and slot 5 is ssj4FurColor.
     */
    private int color1;
    private int color2;
    private int color3;
    private int color4;
    private boolean ssj4FurEnabled;
    private int ssj4FurColor;
    private boolean ssj4FurAnimEnabled;

    /**
     * Kept in the ranges 5-95 (split), 2-12 (steps) and 25-400 (speed), both at construction and
     * whenever typed text is captured.
     */
    private int splitValue;
    private int stepsValue;
    private int speedValue;

    /**
     * Seed passed to the preview hook and stored in NPC profiles. It changes only through
     * rerollPreviewMulti or a MultiSeed value loaded in createForNpc.
     */
    private int previewMultiSeed;
    /**
     * Preview rotation in degrees. normalizePreviewAngles keeps yaw in 0..359 and pitch in
     * -180..180, and Reset returns to 35/0.
     */
    private int previewYaw = 35;
    private int previewPitch = 0;
    private boolean npcMode = false;
    private EntityLivingBase previewEntity;
    private GuiScreen returnScreen;
    /**
     * Snapshot of the NPC's state after the last Apply. It is set to null by Clear All, and then
     * closing the screen clears the NPC instead of restoring it.
     */
    private NBTTagCompound committedNpcProfile;
    private String overrideCode = "";

    private String statusText = "";
    private boolean statusError = false;
    /**
     * statusTicks counts down once per update. setStatus starts it at 90, and the status line
     * fades over the last 20.
     */
    private int statusTicks = 0;
    /**
     * Set by any seed reroll, sent with the player Apply packet, then cleared so the next Apply
     * does not repeat it.
     */
    private boolean rerollOnApply = false;

    /**
     * pickerSlot is 1-4 for the color slots and 5 for the fur color. pickerOriginal is that slot's
     * value when the picker opened (possibly -1), which Back and Escape write back.
     */
    private int pickerSlot = 1;
    private int pickerColor = 0xFFFFFF;
    private int pickerOriginal = -1;
    /**
     * Picker HSV components as fractions 0..1. pickerColor is recomputed from them on every drag.
     */
    private float pickerHue = 0.0F;
    private float pickerSat = 0.0F;
    private float pickerBri = 1.0F;
    /**
     * Set when a left press lands inside the square or the hue bar, so later drag events keep
     * updating that control. Both are cleared on left release.
     */
    private boolean draggingPicker = false;
    private boolean draggingHue = false;

    /**
     * A page change requested by a picker button is held here (-1 means none) and applied by the
     * update method on its next run, after the click that requested it has been handled.
     */
    private int queuedPage = -1;
    private boolean queuedRefreshPreview = false;
    /**
     * Page to return to when the picker closes. openPicker records it from the page that opened
     * the picker.
     */
    private int pickerReturnPage = PAGE_COLORS;

    /**
     * Shortcut for the player editor: persist on, overlay off on the back axis, 50% split, 6
     * steps, animation off at 100%, slots 2-4 unset and SSJ4 fur off.
     */
    public GuiHexHairColor(int initialColor, String initialMode, boolean initialEnabled) {
        this(initialEnabled, true, initialMode, initialColor, -1, -1, -1, "off", "back", 50, 6, "off", 100, false, -1, false);
    }

    public GuiHexHairColor(boolean enabled, boolean persist, String mode, int color, int color2, int color3, int color4,
                           String overlayMode, String overlayAxis, int splitPct, int gradientSteps, String animMode, int animSpeedPct) {
        this(enabled, persist, mode, color, color2, color3, color4, overlayMode, overlayAxis, splitPct, gradientSteps, animMode, animSpeedPct, false, -1, false);
    }

    public GuiHexHairColor(boolean enabled, boolean persist, String mode, int color, int color2, int color3, int color4,
                           String overlayMode, String overlayAxis, int splitPct, int gradientSteps, String animMode, int animSpeedPct,
                           boolean ssj4FurEnabled, int ssj4FurColor) {
        this(enabled, persist, mode, color, color2, color3, color4, overlayMode, overlayAxis, splitPct, gradientSteps, animMode, animSpeedPct, ssj4FurEnabled, ssj4FurColor, false);
    }

    /**
     * Mode falls back to "tweak" and matches case exactly, while overlay, axis and anim are
     * lower-cased and fall back to "off", "back" and "off". Any negative color becomes -1, so an
     * ARGB value with the top bit set, such as 0xFF123456, counts as unset, while 0x7F123456 is
     * masked to 0x123456.
     */
    public GuiHexHairColor(boolean enabled, boolean persist, String mode, int color, int color2, int color3, int color4,
                           String overlayMode, String overlayAxis, int splitPct, int gradientSteps, String animMode, int animSpeedPct,
                           boolean ssj4FurEnabled, int ssj4FurColor, boolean ssj4FurAnimEnabled) {
        this.enabled = enabled;
        this.persist = persist;
        this.mode = normalizeMode(mode);
        this.overlay = normalizeOverlay(overlayMode);
        this.axis = normalizeAxis(overlayAxis);
        this.anim = normalizeAnim(animMode);

        this.color1 = color >= 0 ? (color & 0x00FFFFFF) : -1;
        this.color2 = color2 >= 0 ? (color2 & 0x00FFFFFF) : -1;
        this.color3 = color3 >= 0 ? (color3 & 0x00FFFFFF) : -1;
        this.color4 = color4 >= 0 ? (color4 & 0x00FFFFFF) : -1;
        this.ssj4FurEnabled = ssj4FurEnabled;
        this.ssj4FurColor = ssj4FurColor >= 0 ? (ssj4FurColor & 0x00FFFFFF) : -1;
        this.ssj4FurAnimEnabled = ssj4FurAnimEnabled;

        // Out-of-range numbers are pinned rather than rejected: a split of 0 becomes 5, and a
        // speed of 1000 becomes 400.
        this.splitValue = clamp(splitPct, 5, 95);
        this.stepsValue = clamp(gradientSteps, 2, 12);
        this.speedValue = clamp(animSpeedPct, 25, 400);
        this.previewMultiSeed = (int)(System.currentTimeMillis() ^ 0x5A17BEEFL);
    }

    public static GuiHexHairColor createForNpc(GuiScreen parent, EntityLivingBase npc) {
        return createForNpc(parent, npc, "");
    }

    /**
     * Reads each setting from the NPC's snapshot tag and falls back to the player defaults for any
     * missing key. SSJ4 fur is always off here, and buildNpcProfile also drops the fur fields in
     * NPC mode. The screen is then switched into NPC mode, with the entity as the preview target
     * and the parent screen as the place to return to.
     */
    public static GuiHexHairColor createForNpc(GuiScreen parent, EntityLivingBase npc, String dbcHairCode) {
        NBTTagCompound tag = HexNpcHairData.snapshot(npc);
        GuiHexHairColor gui = new GuiHexHairColor(
            tag.func_74767_n("Enabled"), true,
            tag.func_74764_b("Mode") ? tag.func_74779_i("Mode") : "off",
            tag.func_74764_b("Color") ? tag.func_74762_e("Color") : -1,
            tag.func_74764_b("Color2") ? tag.func_74762_e("Color2") : -1,
            tag.func_74764_b("Color3") ? tag.func_74762_e("Color3") : -1,
            tag.func_74764_b("Color4") ? tag.func_74762_e("Color4") : -1,
            tag.func_74764_b("OverlayMode") ? tag.func_74779_i("OverlayMode") : "off",
            tag.func_74764_b("OverlayAxis") ? tag.func_74779_i("OverlayAxis") : "back",
            tag.func_74764_b("SplitPct") ? tag.func_74762_e("SplitPct") : 50,
            tag.func_74764_b("GradientSteps") ? tag.func_74762_e("GradientSteps") : 6,
            tag.func_74764_b("AnimMode") ? tag.func_74779_i("AnimMode") : "off",
            tag.func_74764_b("AnimSpeedPct") ? tag.func_74762_e("AnimSpeedPct") : 100,
            false, -1, false);
        gui.npcMode = true;
        gui.previewEntity = npc;
        gui.returnScreen = parent;
        gui.persist = true;
        // When the tag has no MultiSeed, the time-based seed from the constructor stays.
        gui.previewMultiSeed = tag.func_74764_b("MultiSeed") ? tag.func_74762_e("MultiSeed") : gui.previewMultiSeed;
        gui.overrideCode = tag.func_74764_b("OverrideCode") ? tag.func_74779_i("OverrideCode") : "";
        // A stored override code shorter than 5 characters is replaced by the supplied code, but
        // only if that one has at least 5. For example, a stored "" with a supplied "ABCDE" gives
        // "ABCDE", while a supplied "AB" is ignored.
        if ((gui.overrideCode == null || gui.overrideCode.length() < 5) && dbcHairCode != null && dbcHairCode.length() >= 5) {
            gui.overrideCode = dbcHairCode;
        }
        // A second snapshot, taken before any preview edit touches the entity, is what
        // restoreCommittedNpcPreview puts back on close.
        gui.committedNpcProfile = HexNpcHairData.snapshot(npc);
        return gui;
    }

    /**
     * Rebuilds the whole control set for the current page and then refreshes the preview.
     * Rebuilding refills the text fields from splitValue, stepsValue and speedValue, so typed text
     * must be captured before a rebuild or it is lost. The tab, close and Escape paths call
     * captureNumericFields first for this reason. Clearing the three field references first keeps
     * fields from the previous page from being ticked, drawn or captured.
     */
    @Override
    public void func_73866_w_() {
        Keyboard.enableRepeatEvents(true);
        this.field_146292_n.clear();
        this.splitField = null;
        this.stepsField = null;
        this.speedField = null;

        if (page == PAGE_PICKER) {
            initPickerPage();
            refreshClientPreview();
            return;
        }
        initTabbedPage();
        refreshClientPreview();
    }

    /**
     * Every tabbed page gets the tab row (900-904), Done (13) and Apply (1). Each page branch
     * returns after adding its own controls, and the General page is the fall-through case.
     */
    private void initTabbedPage() {
        int left = panelLeft();
        int top = panelTop();
        int right = panelRight();
        int bottom = panelBottom();

        int tabY = top + 30;
        int controlX = left + 286;
        int controlY = top + 78;
        int applyY = bottom - 26;

        this.addButton(900, left + 14, tabY, 76, 18, "General");
        this.addButton(901, left + 94, tabY, 76, 18, "Colors");
        this.addButton(902, left + 174, tabY, 76, 18, "Overlay");
        this.addButton(903, left + 254, tabY, 88, 18, "Animation");
        GuiButton ssj4Button = this.addButton(904, left + 346, tabY, 70, 18, npcMode ? "DBC Fur" : "SSJ4");
        // Clearing this flag makes the action handler ignore the button, so the SSJ4 page cannot
        // be opened for an NPC.
        if (npcMode) ssj4Button.field_146124_l = false;
        this.addButton(13, right - 76, tabY, 62, 18, "Done");

        // On the Colors page the button ids carry the slot: 101-104 minus 100, 201-204 minus 200,
        // and 211-214 minus 210 give slots 1-4. The rows are 28 px apart, and drawColorTab draws
        // its swatches on the same spacing.
        if (page == PAGE_COLORS) {
            int colorButtonX = left + 150;
            int colorButtonY = top + 108;
            int colorButtonW = 118;
            int rowGap = 28;
            int randX = colorButtonX + colorButtonW + 8;

            int clearHeaderY = top + 80;
            this.addButton(201, colorButtonX, clearHeaderY, 50, 18, "Clear 1");
            this.addButton(202, colorButtonX + 54, clearHeaderY, 50, 18, "Clear 2");
            this.addButton(203, colorButtonX + 108, clearHeaderY, 50, 18, "Clear 3");
            this.addButton(204, colorButtonX + 162, clearHeaderY, 50, 18, "Clear 4");

            this.addButton(101, colorButtonX, colorButtonY, colorButtonW, 18, "Color 1");
            this.addButton(102, colorButtonX, colorButtonY + rowGap, colorButtonW, 18, "Color 2");
            this.addButton(103, colorButtonX, colorButtonY + rowGap * 2, colorButtonW, 18, "Color 3");
            this.addButton(104, colorButtonX, colorButtonY + rowGap * 3, colorButtonW, 18, "Color 4");

            this.addButton(211, randX, colorButtonY, 64, 18, "Random");
            this.addButton(212, randX, colorButtonY + rowGap, 64, 18, "Random");
            this.addButton(213, randX, colorButtonY + rowGap * 2, 64, 18, "Random");
            this.addButton(214, randX, colorButtonY + rowGap * 3, 64, 18, "Random");

            this.addButton(215, colorButtonX, colorButtonY + rowGap * 4 + 10, 196, 18, "Randomize All");

            this.addButton(1, right - 116, applyY, 102, 18, "Apply");
            return;
        }

        if (page == PAGE_OVERLAY) {
            int overlayX = left + 248;
            int overlayY = top + 82;
            this.addButton(20, overlayX, overlayY + 18, 168, 18, "Overlay: " + shortOverlay(overlay));
            this.addButton(21, overlayX, overlayY + 44, 168, 18, "Axis: " + axis);

            this.addButton(31, overlayX, overlayY + 72, 80, 18, "Reroll");
            this.addButton(32, overlayX + 88, overlayY + 72, 80, 18, "Chaos");

            // The maximum lengths of 3 and 2 characters only limit typing. Range checks happen
            // later in captureNumericFields.
            this.splitField = new GuiTextField(this.field_146289_q, overlayX + 76, overlayY + 110, 44, 16);
            this.stepsField = new GuiTextField(this.field_146289_q, overlayX + 76, overlayY + 134, 44, 16);
            this.splitField.func_146180_a(String.valueOf(this.splitValue));
            this.stepsField.func_146180_a(String.valueOf(this.stepsValue));
            this.splitField.func_146203_f(3);
            this.stepsField.func_146203_f(2);

            this.addButton(1, right - 116, applyY, 102, 18, "Apply");
            return;
        }

        if (page == PAGE_ANIM) {
            int animX = left + 260;
            int animY = top + 78;

            this.addButton(22, animX, animY + 22, 184, 18, "Anim: " + shortAnim(anim));
            this.addButton(221, animX, animY + 50, 56, 18, "Off");
            this.addButton(222, animX + 62, animY + 50, 56, 18, "Pulse");
            this.addButton(226, animX + 124, animY + 50, 56, 18, "Breath");
            this.addButton(223, animX, animY + 76, 56, 18, "Wave");
            this.addButton(224, animX + 62, animY + 76, 56, 18, "Cycle");
            this.addButton(225, animX + 124, animY + 76, 56, 18, "Rbw");

            this.speedField = new GuiTextField(this.field_146289_q, animX + 76, animY + 114, 50, 16);
            this.speedField.func_146180_a(String.valueOf(this.speedValue));
            this.speedField.func_146203_f(3);

            this.addButton(1, right - 116, applyY, 102, 18, "Apply");
            return;
        }

        if (page == PAGE_SSJ4) {
            int ssjX = left + 270;
            int ssjY = top + 138;
            // The fur controls reuse the slot handlers: 105 opens the picker, 216 randomizes and
            // 205 clears, each mapped to slot 5.
            this.addButton(24, ssjX, ssjY, 184, 18, "SSJ4 Fur: " + (ssj4FurEnabled ? "ALT" : "DBC"));
            this.addButton(105, ssjX, ssjY + 26, 92, 18, "Fur Color");
            this.addButton(216, ssjX + 98, ssjY + 26, 50, 18, "Rand");
            this.addButton(205, ssjX + 154, ssjY + 26, 56, 18, "Clear");
            this.addButton(25, ssjX, ssjY + 52, 184, 18, "Fur Anim: " + (ssj4FurAnimEnabled ? "HAIR" : "OFF"));
            this.addButton(1, right - 116, applyY, 102, 18, "Apply");
            return;
        }

        int generalButtonW = 184;
        int generalButtonX = right - generalButtonW - 28;
        int generalButtonY = top + 56;
        this.addButton(10, generalButtonX, generalButtonY, generalButtonW, 18, enabledText());
        // In NPC mode the persist button is fixed at "NPC Save: ON" and disabled, since
        // createForNpc always sets persist.
        GuiButton persistButton = this.addButton(11, generalButtonX, generalButtonY + 22, generalButtonW, 18, npcMode ? "NPC Save: ON" : "Persist: " + (persist ? "ON" : "OFF"));
        if (npcMode) persistButton.field_146124_l = false;
        this.addButton(12, generalButtonX, generalButtonY + 44, generalButtonW, 18, "Mode: " + mode);
        this.addButton(2, generalButtonX, generalButtonY + 66, generalButtonW, 18, "Clear All");

        // Rotation pad around a center point: up and down (403/404) change pitch, left and right
        // (401/402) change yaw, and 405 resets. These are drawn flat by PreviewPadButton.
        int padX = left + 112;
        int padY = top + 80;
        this.addPreviewButton(403, padX - 16, padY, 32, 18, "\u25b2");
        this.addPreviewButton(401, padX - 58, padY + 24, 28, 18, "\u25c0");
        this.addPreviewButton(405, padX - 26, padY + 24, 52, 18, "Reset");
        this.addPreviewButton(402, padX + 30, padY + 24, 28, 18, "\u25b6");
        this.addPreviewButton(404, padX - 16, padY + 48, 32, 18, "\u25bc");

        this.addButton(1, right - 116, applyY, 102, 18, "Apply");
    }

    /**
     * The picker page has only its three action buttons. The square and hue bar are handled
     * directly in the mouse methods.
     */
    private void initPickerPage() {
        int left = panelLeft();
        int top = panelTop();
        int right = panelRight();
        this.addButton(301, left + 244, bottomButtonY(), 86, 18, "Use Color");
        this.addButton(302, left + 336, bottomButtonY(), 72, 18, "Back");
        this.addButton(303, right - 104, bottomButtonY(), 90, 18, "Clear Slot");
        GuiButton clear = findButton(303);
        if (clear != null) clear.field_146124_l = true;
    }

    /**
     * Returns the new button so callers can change it, for example to disable it.
     */
    private GuiButton addButton(int id, int x, int y, int w, int h, String text) {
        GuiButton b = new GuiButton(id, x, y, w, h, text);
        this.field_146292_n.add(b);
        return b;
    }

    private GuiButton addPreviewButton(int id, int x, int y, int w, int h, String text) {
        GuiButton b = new PreviewPadButton(id, x, y, w, h, text);
        this.field_146292_n.add(b);
        return b;
    }

    /**
     * Linear search by id that returns the first match, or null when no button with that id exists
     * on the current page.
     */
    private GuiButton findButton(int id) {
        for (int i = 0; i < this.field_146292_n.size(); i++) {
            Object o = this.field_146292_n.get(i);
            if (o instanceof GuiButton && ((GuiButton)o).field_146127_k == id) return (GuiButton)o;
        }
        return null;
    }

    /**
     * The last requested page wins, but a refresh request is OR-ed in, so a later request without
     * a refresh cannot cancel an earlier one.
     */
    private void queuePageChange(int nextPage, boolean refreshPreview) {
        queuedPage = nextPage;
        queuedRefreshPreview = queuedRefreshPreview || refreshPreview;
    }

    /**
     * Turns off key repeat. In NPC mode it also puts the entity back on its committed profile, or
     * clears it when none is committed, which discards unapplied preview edits.
     */
    @Override
    public void func_146281_b() {
        Keyboard.enableRepeatEvents(false);
        restoreCommittedNpcPreview();
    }

    /**
     * Disabled or null buttons are ignored. Every branch below handles one id or id range and
     * returns, so at most one branch runs per press.
     */
    @Override
    protected void func_146284_a(GuiButton button) {
        if (button == null || !button.field_146124_l) return;

        // Typed numbers are saved before switching tabs, because the rebuild refills the fields
        // from the stored values.
        if (button.field_146127_k >= 900 && button.field_146127_k <= 904) {
            captureNumericFields();
            if (button.field_146127_k == 900) page = PAGE_GENERAL;
            else if (button.field_146127_k == 901) page = PAGE_COLORS;
            else if (button.field_146127_k == 902) page = PAGE_OVERLAY;
            else if (button.field_146127_k == 903) page = PAGE_ANIM;
            else page = PAGE_SSJ4;
            this.func_73866_w_();
            return;
        }

        // Closing only captures the typed numbers and does not send anything. Settings not applied
        // are dropped, and in NPC mode the preview is reverted by the close path.
        if (button.field_146127_k == 13 || button.field_146127_k == 0) {
            captureNumericFields();
            closeEditor();
            return;
        }

        // The slot comes from the id, 105 being slot 5: for example, 103 gives slot 3. The slot's
        // value is kept in pickerOriginal so Back can undo live drags, and an unset slot opens the
        // picker at white.
        if ((button.field_146127_k >= 101 && button.field_146127_k <= 104) || button.field_146127_k == 105) {
            pickerSlot = button.field_146127_k == 105 ? 5 : (button.field_146127_k - 100);
            int current = pickerOriginal = getSlotColor(pickerSlot);
            if (current < 0) current = 0xFFFFFF;
            openPicker(current);
            return;
        }

        // 201-204 clear slots 1-4 and 205 clears the fur slot, by writing -1.
        if (button.field_146127_k >= 201 && button.field_146127_k <= 205) {
            int clearSlot = button.field_146127_k == 205 ? 5 : (button.field_146127_k - 200);
            setSlotColor(clearSlot, -1);
            setStatus(clearSlot == 5 ? "Cleared SSJ4 fur color." : "Cleared Color " + clearSlot + ".", false);
            refreshClientPreview();
            return;
        }

        // 211-214 randomize slots 1-4 and 216 randomizes the fur slot. 215 is handled separately
        // below.
        if ((button.field_146127_k >= 211 && button.field_146127_k <= 214) || button.field_146127_k == 216) {
            int slot = button.field_146127_k == 216 ? 5 : (button.field_146127_k - 210);
            setSlotColor(slot, randomColorValue());
            setStatus(slot == 5 ? "Randomized SSJ4 fur color." : "Randomized Color " + slot + ".", false);
            refreshClientPreview();
            return;
        }

        if (button.field_146127_k == 215) {
            color1 = randomColorValue();
            color2 = randomColorValue();
            color3 = randomColorValue();
            color4 = randomColorValue();
            setStatus("Randomized all color slots.", false);
            refreshClientPreview();
            return;
        }

        // Dragging already writes into the slot, so Use Color (301) only confirms pickerColor,
        // Back (302) writes back the value from when the picker opened, and Clear Slot (303)
        // unsets the slot. All three return through the queued page change with a preview refresh.
        if (button.field_146127_k == 301) {
            setSlotColor(pickerSlot, pickerColor);
            queuePageChange(pickerReturnPage, true);
            return;
        }
        if (button.field_146127_k == 302) {
            setSlotColor(pickerSlot, pickerOriginal);
            queuePageChange(pickerReturnPage, true);
            return;
        }
        if (button.field_146127_k == 303) {
            setSlotColor(pickerSlot, -1);
            queuePageChange(pickerReturnPage, true);
            return;
        }

        if (button.field_146127_k == 10) {
            enabled = !enabled;
            button.field_146126_j = enabledText();
            refreshClientPreview();
            return;
        }
        if (button.field_146127_k == 11) {
            // The disabled NPC button never reaches here, but this guard also keeps persist fixed
            // in NPC mode.
            if (npcMode) return;
            persist = !persist;
            button.field_146126_j = "Persist: " + (persist ? "ON" : "OFF");
            return;
        }
        if (button.field_146127_k == 12) {
            mode = nextValue(MODES, mode);
            button.field_146126_j = "Mode: " + mode;
            refreshClientPreview();
            return;
        }
        // Cycling onto "multi" or "chaosmulti" also picks a fresh seed, so each visit shows a new
        // pattern.
        if (button.field_146127_k == 20) {
            overlay = nextValue(OVERLAYS, overlay);
            if ("multi".equals(overlay) || "chaosmulti".equals(overlay)) rerollPreviewMulti();
            button.field_146126_j = "Overlay: " + overlay;
            refreshClientPreview();
            return;
        }
        if (button.field_146127_k == 21) {
            axis = nextValue(AXES, axis);
            button.field_146126_j = "Axis: " + axis;
            refreshClientPreview();
            return;
        }
        if (button.field_146127_k == 22) {
            anim = nextValue(ANIMS, anim);
            button.field_146126_j = "Anim: " + anim;
            refreshClientPreview();
            return;
        }
        // Direct animation buttons, with 226 landing in the final else as "breath". The rebuild
        // refreshes the label of the cycling button 22.
        if (button.field_146127_k >= 221 && button.field_146127_k <= 226) {
            if (button.field_146127_k == 221) anim = "off";
            else if (button.field_146127_k == 222) anim = "pulse";
            else if (button.field_146127_k == 223) anim = "wave";
            else if (button.field_146127_k == 224) anim = "cycle";
            else if (button.field_146127_k == 225) anim = "rainbowwave";
            else anim = "breath";
            this.func_73866_w_();
            return;
        }
        if (button.field_146127_k == 31) {
            // Reroll keeps "chaosmulti" when it is already active and otherwise switches the
            // overlay to "multi".
            if (!"chaosmulti".equals(overlay)) overlay = "multi";
            rerollPreviewMulti();
            setStatus("Multi seed rerolled. Apply to save.", false);
            this.func_73866_w_();
            return;
        }
        if (button.field_146127_k == 32) {
            overlay = "chaosmulti";
            rerollPreviewMulti();
            setStatus("Chaos multi seed rerolled. Apply to save.", false);
            this.func_73866_w_();
            return;
        }
        // Turning the fur on also turns hair on and lifts mode "off" to "tweak", because the
        // preview and the profile send mode "off" whenever hair is disabled.
        if (button.field_146127_k == 24) {
            ssj4FurEnabled = !ssj4FurEnabled;
            if (ssj4FurEnabled) {
                enabled = true;
                if ("off".equals(mode)) mode = "tweak";
            }
            button.field_146126_j = "SSJ4 Fur: " + (ssj4FurEnabled ? "ALT" : "DBC");
            refreshClientPreview();
            return;
        }
        if (button.field_146127_k == 25) {
            ssj4FurAnimEnabled = !ssj4FurAnimEnabled;
            button.field_146126_j = "Fur Anim: " + (ssj4FurAnimEnabled ? "HAIR" : "OFF");
            refreshClientPreview();
            return;
        }

        // Sends a clear request (first argument true) when the network channel exists. In NPC mode
        // it also clears the entity and drops the committed profile, so closing leaves the NPC
        // cleared. Locally only the flags, modes and fur settings are reset: color slots 1-4, axis
        // and the numeric values keep their values.
        if (button.field_146127_k == 2) {
            if (HexFracNet.CHANNEL != null) {
                if (npcMode && previewEntity != null) {
                    HexFracNet.CHANNEL.sendToServer(new PacketHexNpcHairApply(previewEntity.func_145782_y(), true, new NBTTagCompound()));
                } else {
                    HexFracNet.CHANNEL.sendToServer(new PacketHexHairColorApply(true, 0, false));
                }
            }
            if (npcMode && previewEntity != null) {
                HexNpcHairData.clear(previewEntity);
                committedNpcProfile = null;
            }
            enabled = false;
            mode = "off";
            overlay = "off";
            anim = "off";
            ssj4FurEnabled = false;
            ssj4FurColor = -1;
            ssj4FurAnimEnabled = false;
            setStatus("Cleared Hex Hair settings.", false);
            refreshClientPreview();
            this.func_73866_w_();
            return;
        }
        // Each press turns by 15 degrees, then normalizes: a yaw of 0 minus 15 is -15, which wraps
        // to 345.
        if (button.field_146127_k == 401) {
            previewYaw -= 15;
            normalizePreviewAngles();
            return;
        }
        if (button.field_146127_k == 402) {
            previewYaw += 15;
            normalizePreviewAngles();
            return;
        }
        if (button.field_146127_k == 403) {
            previewPitch -= 15;
            normalizePreviewAngles();
            return;
        }
        if (button.field_146127_k == 404) {
            previewPitch += 15;
            normalizePreviewAngles();
            return;
        }
        if (button.field_146127_k == 405) {
            previewYaw = 35;
            previewPitch = 0;
            return;
        }
        if (button.field_146127_k == 1) {
            applySettings();
            return;
        }

    }

    /**
     * A picker opened from the picker itself returns to Colors. The HSV values go through whole
     * degrees and percents, so the cursor positions are rounded, while pickerColor keeps the exact
     * RGB. For example, 0xFF0000 gives {0, 100, 100}, which puts the cursor at hue 0, full
     * saturation and full brightness.
     */
    private void openPicker(int color) {
        pickerReturnPage = page == PAGE_PICKER ? PAGE_COLORS : page;
        pickerColor = color & 0x00FFFFFF;
        int[] hsv = rgbToHsvInts(pickerColor);
        pickerHue = hsv[0] / 360.0F;
        pickerSat = hsv[1] / 100.0F;
        pickerBri = hsv[2] / 100.0F;
        page = PAGE_PICKER;
        this.func_73866_w_();
    }

    /**
     * Captures typed text first so the values sent match the fields. In NPC mode the profile is
     * applied to the entity, that state becomes the committed snapshot, and it is sent with a
     * false clear flag. Otherwise the player packet carries all settings, with mode sent as "off"
     * when hair is disabled. Without a channel, nothing leaves the client, but the status still
     * reports success.
     */
    private void applySettings() {
        captureNumericFields();
        if (npcMode && previewEntity != null) {
            NBTTagCompound profile = buildNpcProfile();
            HexNpcHairData.apply(previewEntity, profile);
            committedNpcProfile = HexNpcHairData.snapshot(previewEntity);
            if (HexFracNet.CHANNEL != null) {
                HexFracNet.CHANNEL.sendToServer(new PacketHexNpcHairApply(previewEntity.func_145782_y(), false, profile));
            }
        } else if (HexFracNet.CHANNEL != null) {
            HexFracNet.CHANNEL.sendToServer(new PacketHexHairColorApply(false, enabled, persist, enabled ? mode : "off",
                    color1, color2, color3, color4, overlay, axis, splitValue, stepsValue, anim, speedValue, rerollOnApply, ssj4FurEnabled, ssj4FurColor, ssj4FurAnimEnabled));
        }
        rerollOnApply = false;
        setStatus((npcMode ? "NPC profile saved. " : "Applied. ") + "Overlay=" + overlay + ", axis=" + axis + ", anim=" + anim + ".", false);
    }

    /**
     * Hair counts as on when either hair or fur is enabled. Mode is the chosen mode when hair is
     * on, "tweak" when only the fur is on, and "off" otherwise: hair off with fur on gives (true,
     * "tweak"). In NPC mode the fur fields are always sent as off, -1 and off.
     */
    private NBTTagCompound buildNpcProfile() {
        return HexNpcHairData.createProfile(enabled || ssj4FurEnabled, enabled ? mode : (ssj4FurEnabled ? "tweak" : "off"), color1, color2, color3, color4,
                overlay, axis, splitValue, stepsValue, anim, speedValue, previewMultiSeed, overrideCode,
                npcMode ? false : ssj4FurEnabled, npcMode ? -1 : ssj4FurColor, npcMode ? false : ssj4FurAnimEnabled);
    }

    /**
     * Only the fields on the current page exist. Text that is not a number keeps the old value,
     * and numbers are clamped: "abc" in split changes nothing, and "3" becomes 5.
     */
    private void captureNumericFields() {
        if (splitField != null) splitValue = parseClampedInt(splitField.func_146179_b(), splitValue, 5, 95);
        if (stepsField != null) stepsValue = parseClampedInt(stepsField.func_146179_b(), stepsValue, 2, 12);
        if (speedField != null) speedValue = parseClampedInt(speedField.func_146179_b(), speedValue, 25, 400);
        refreshClientPreview();
    }

    /**
     * Escape works in layers. On the picker it reverts the slot and goes back. On any other
     * non-General page it saves typed numbers and shows General. On General it closes. Escape is
     * never passed to the base class. Other keys go to the current page's text fields first, and
     * only keys that no field takes go to the base class.
     */
    @Override
    protected void func_73869_a(char c, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            if (page == PAGE_PICKER) {
                setSlotColor(pickerSlot, pickerOriginal);
                page = pickerReturnPage;
                this.func_73866_w_();
                refreshClientPreview();
            } else if (page != PAGE_GENERAL) {
                captureNumericFields();
                page = PAGE_GENERAL;
                this.func_73866_w_();
            } else {
                closeEditor();
            }
            return;
        }

        if (page == PAGE_OVERLAY) {
            if (typeField(splitField, c, keyCode)) return;
            if (typeField(stepsField, c, keyCode)) return;
        }
        if (page == PAGE_ANIM && typeField(speedField, c, keyCode)) return;

        super.func_73869_a(c, keyCode);
    }

    private boolean typeField(GuiTextField field, char c, int keyCode) {
        return field != null && field.func_146201_a(c, keyCode);
    }

    /**
     * The page is read before the base class handles the click, because a color button opens the
     * picker immediately. Without this, the same click would also be taken as a press on the
     * square. On the Overlay and Animation pages the click only reaches the text fields.
     */
    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        boolean clickedOnPicker = page == PAGE_PICKER;
        super.func_73864_a(mouseX, mouseY, mouseButton);
        if (page == PAGE_OVERLAY) {
            clickField(splitField, mouseX, mouseY, mouseButton);
            clickField(stepsField, mouseX, mouseY, mouseButton);
            return;
        }
        if (page == PAGE_ANIM) {
            clickField(speedField, mouseX, mouseY, mouseButton);
            return;
        }
        if (clickedOnPicker && mouseButton == 0) {
            if (updatePickerFromMouse(mouseX, mouseY)) return;
            if (updateHueFromMouse(mouseX, mouseY)) return;
        }
    }

    /**
     * Only a left-button drag continues an active drag, and only on the picker page.
     */
    @Override
    protected void func_146273_a(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {
        super.func_146273_a(mouseX, mouseY, clickedMouseButton, timeSinceLastClick);
        if (page == PAGE_PICKER && clickedMouseButton == 0) {
            if (draggingPicker) updatePickerFromMouse(mouseX, mouseY);
            if (draggingHue) updateHueFromMouse(mouseX, mouseY);
            return;
        }
    }

    /**
     * Releasing the left button ends both drags.
     */
    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        super.func_146286_b(mouseX, mouseY, state);
        if (state == 0) {
            draggingPicker = false;
            draggingHue = false;
        }
    }

    /**
     * The rectangle test includes its edges. Saturation grows left to right and brightness falls
     * top to bottom over the 220 x 132 area: a point 110 px right and 33 px down gives sat 0.5 and
     * bri 1 - 33/132 = 0.75. Outside the rectangle nothing changes, even during a drag. The new
     * color is written into the slot at once so the preview follows.
     */
    private boolean updatePickerFromMouse(int mouseX, int mouseY) {
        int[] r = pickerRect();
        if (mouseX >= r[0] && mouseX <= r[2] && mouseY >= r[1] && mouseY <= r[3]) {
            draggingPicker = true;
            draggingHue = false;
            pickerSat = clampFloat((float)(mouseX - r[0]) / (float)Math.max(1, r[2] - r[0]), 0.0F, 1.0F);
            pickerBri = clampFloat(1.0F - (float)(mouseY - r[1]) / (float)Math.max(1, r[3] - r[1]), 0.0F, 1.0F);
            pickerColor = hsvToRgb(pickerHue, pickerSat, pickerBri);
            setSlotColor(pickerSlot, pickerColor);
            refreshClientPreview();
            return true;
        }
        return false;
    }

    /**
     * Hue runs from 0 at the top to 1 at the bottom. hsvToRgb wraps 1 back to 0, so both ends give
     * the same red.
     */
    private boolean updateHueFromMouse(int mouseX, int mouseY) {
        int[] r = hueRect();
        if (mouseX >= r[0] && mouseX <= r[2] && mouseY >= r[1] && mouseY <= r[3]) {
            draggingHue = true;
            draggingPicker = false;
            pickerHue = clampFloat((float)(mouseY - r[1]) / (float)Math.max(1, r[3] - r[1]), 0.0F, 1.0F);
            pickerColor = hsvToRgb(pickerHue, pickerSat, pickerBri);
            setSlotColor(pickerSlot, pickerColor);
            refreshClientPreview();
            return true;
        }
        return false;
    }

    private void clickField(GuiTextField field, int mouseX, int mouseY, int mouseButton) {
        if (field != null) field.func_146192_a(mouseX, mouseY, mouseButton);
    }

    /**
     * A null text counts as empty, and empty text gets zero ticks, so nothing is shown.
     */
    private void setStatus(String text, boolean error) {
        statusText = text == null ? "" : text;
        statusError = error;
        statusTicks = statusText.length() == 0 ? 0 : 90;
    }


    /**
     * A queued page is applied first, and the queue is reset before the rebuild so the rebuild
     * cannot re-queue it. Then the status timer counts down and the text fields are ticked. The
     * preview is refreshed on every update while the Animation page is open or any moving
     * animation mode is chosen, so the live model keeps animating.
     */
    @Override
    public void func_73876_c() {
        super.func_73876_c();
        if (queuedPage >= 0) {
            page = queuedPage;
            queuedPage = -1;
            boolean doRefresh = queuedRefreshPreview;
            queuedRefreshPreview = false;
            this.func_73866_w_();
            if (doRefresh) refreshClientPreview();
        }
        if (statusTicks > 0) statusTicks--;
        tickField(splitField);
        tickField(stepsField);
        tickField(speedField);
        if (page == PAGE_ANIM || "pulse".equals(anim) || "breath".equals(anim) || "strobe".equals(anim) || "wave".equals(anim) || "cycle".equals(anim) || "rainbowwave".equals(anim)) {
            refreshClientPreview();
        }
    }

    private void tickField(GuiTextField field) {
        if (field != null) field.func_146178_a();
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    /**
     * GL state is reset between the page body, the base-class drawing and the hover hint, so state
     * left by the entity render or by text drawing does not carry into the next step.
     */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        resetGuiGlState();
        if (page == PAGE_PICKER) drawPickerPage(mouseX, mouseY, partialTicks);
        else drawTabbedPage(mouseX, mouseY, partialTicks);
        resetGuiGlState();
        super.func_73863_a(mouseX, mouseY, partialTicks);
        resetGuiGlState();
        drawHoverHint(mouseX, mouseY);
        resetGuiGlState();
    }

    private void drawGuiTitle(int centerX, int y) {
        String title = npcMode ? "Hex NPC Hair Customizer" : "Hex Hair Customizer";
        // Markup is used only when the font renderer's class name contains "hexfont". It is
        // centered on the width of the plain title, not of the markup. Any failure in this path
        // falls through to plain centered text.
        String styled = "<shadow><pulse amp=0.20 speed=0.70><grad #66F7FF #7A5CFF #FF62D7 #FFE27A scroll=0.35>" + title + "</grad></pulse></shadow>";
        try {
            String name = field_146289_q == null ? "" : field_146289_q.getClass().getName().toLowerCase();
            if (name.indexOf("hexfont") >= 0) {
                field_146289_q.func_78261_a(styled, centerX - field_146289_q.func_78256_a(title) / 2, y, 0xFFFFFF);
                return;
            }
        } catch (Throwable ignored) {}
        this.func_73732_a(this.field_146289_q, title, centerX, y, 0xFFFFFF);
    }

    private void drawTabbedPage(int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        int top = panelTop();
        int right = panelRight();
        int bottom = panelBottom();

        // Each page places its preview and content at its own offsets, and the last branch of each
        // chain is the Animation page. For example, Colors puts the preview at (left+72,
        // bottom-96) and the content at (left+150, top+60).
        int previewX = page == PAGE_GENERAL ? left + 92 : (page == PAGE_COLORS ? left + 72 : (page == PAGE_OVERLAY ? left + 118 : (page == PAGE_SSJ4 ? left + 128 : left + 168)));
        int previewY = page == PAGE_GENERAL ? bottom - 88 : (page == PAGE_COLORS ? bottom - 96 : (page == PAGE_OVERLAY ? bottom - 92 : (page == PAGE_SSJ4 ? bottom - 92 : bottom - 70)));
        int contentX = page == PAGE_GENERAL ? right - 212 : (page == PAGE_COLORS ? left + 150 : (page == PAGE_OVERLAY ? left + 248 : (page == PAGE_SSJ4 ? left + 270 : left + 286)));
        int contentY = page == PAGE_GENERAL ? top + 148 : (page == PAGE_COLORS ? top + 60 : (page == PAGE_OVERLAY ? top + 66 : (page == PAGE_SSJ4 ? top + 66 : top + 72)));

        drawPanel(left, top, right, bottom);
        drawGuiTitle((left + right) / 2, top + 8);
        drawSelectedTab();

        drawPlayerPreview(previewX, previewY);
        this.func_73732_a(this.field_146289_q, npcMode ? "Live NPC Preview" : "Live Preview", previewX, top + 58, 0xBBD7FF);

        if (page == PAGE_GENERAL) this.func_73732_a(this.field_146289_q, "Preview controls", previewX, top + 72, 0x9FB6D8);

        if (page == PAGE_COLORS) {
            drawColorTab(contentX, contentY);
        } else if (page == PAGE_OVERLAY) {
            drawOverlayTab(contentX, contentY);
        } else if (page == PAGE_ANIM) {
            drawAnimTab(contentX, contentY);
        } else if (page == PAGE_SSJ4) {
            drawSsj4Tab(contentX, contentY);
        } else {
            drawGeneralTab(contentX, contentY);
        }

        // General uses a left-aligned status line at least 150 px wide. The other pages center it
        // 42 px above the panel bottom.
        if (page == PAGE_GENERAL) drawStatusLine(left + 176, top + 178, Math.max(150, right - 250 - (left + 176)));
        else drawStatusLineCentered((left + right) / 2, bottom - 42, panelWidth() - 260);
    }

    private void drawGeneralTab(int x, int y) {
        // The text width is at least 120 px even on narrow panels.
        int max = Math.max(120, panelRight() - x - 30);
        this.func_73731_b(this.field_146289_q, "General", x, y, 0xFFFFFF);
        this.func_73731_b(this.field_146289_q, trimToWidth("Hair " + (enabled ? "ON" : "OFF") + (npcMode ? " | NPC profile" : " | Persist " + (persist ? "ON" : "OFF")), max), x, y + 18, 0xBBD7FF);
        this.func_73731_b(this.field_146289_q, trimToWidth("Mode " + mode, max), x, y + 34, 0xD8D8D8);
        this.func_73731_b(this.field_146289_q, trimToWidth("Yaw " + previewYaw + " | Pitch " + previewPitch, max), x, y + 50, 0xD8D8D8);
        this.func_73731_b(this.field_146289_q, trimToWidth(npcMode ? "Apply saves this NPC profile." : "Apply saves current setup.", max), x, y + 70, 0xAAAAAA);
    }

    /**
     * Alpha stays full until 20 ticks remain, then falls linearly into the top byte: at 10 ticks
     * it is 10 * 255 / 20 = 127, or 0x7F.
     */
    private void drawStatusLine(int x, int y, int maxWidth) {
        if (statusTicks <= 0 || statusText == null || statusText.length() == 0) return;
        int alpha = statusTicks >= 20 ? 0xFF : clamp(statusTicks * 255 / 20, 0, 0xFF);
        int rgb = statusError ? 0xFF6666 : 0x8FF58F;
        int color = (alpha << 24) | rgb;
        this.func_73731_b(this.field_146289_q, trimToWidth(statusText, maxWidth), x, y, color);
    }

    /**
     * Same fade as drawStatusLine, but the text is centered on x.
     */
    private void drawStatusLineCentered(int x, int y, int maxWidth) {
        if (statusTicks <= 0 || statusText == null || statusText.length() == 0) return;
        int alpha = statusTicks >= 20 ? 0xFF : clamp(statusTicks * 255 / 20, 0, 0xFF);
        int rgb = statusError ? 0xFF6666 : 0x8FF58F;
        int color = (alpha << 24) | rgb;
        this.func_73732_a(this.field_146289_q, trimToWidth(statusText, maxWidth), x, y, color);
    }

    private void drawColorTab(int x, int y) {
        this.func_73731_b(this.field_146289_q, "Colors", x, y, 0xFFFFFF);
        this.func_73731_b(this.field_146289_q, "Pick, randomize, or use Clear 1-4.", x, y + 8, 0xAAAAAA);
        drawColorRow(1, color1, x + 204, y + 40);
        drawColorRow(2, color2, x + 204, y + 68);
        drawColorRow(3, color3, x + 204, y + 96);
        drawColorRow(4, color4, x + 204, y + 124);
    }

    private void drawOverlayTab(int x, int y) {
        this.func_73731_b(this.field_146289_q, "Overlay", x, y, 0xFFFFFF);
        this.func_73731_b(this.field_146289_q, "Distribution + axis.", x, y + 12, 0xAAAAAA);
        this.func_73731_b(this.field_146289_q, "Hover buttons for notes.", x, y + 24, 0xAAAAAA);

        this.func_73731_b(this.field_146289_q, "Split %", x, y + 112, 0xD8D8D8);
        this.func_73731_b(this.field_146289_q, "Steps", x, y + 136, 0xD8D8D8);
        drawField(splitField);
        drawField(stepsField);
    }

    private void drawAnimTab(int x, int y) {
        this.func_73731_b(this.field_146289_q, "Animation", x, y, 0xFFFFFF);
        this.func_73731_b(this.field_146289_q, "Modifies the active overlay colors.", x, y + 18, 0xAAAAAA);
        this.func_73731_b(this.field_146289_q, "Speed %", x, y + 120, 0xD8D8D8);
        drawField(speedField);
    }

    private void drawSsj4Tab(int x, int y) {
        int max = Math.max(120, panelRight() - x - 28);
        String modeText = ssj4FurEnabled ? "ALT fur" : "vanilla DBC fur";
        String animText = ssj4FurAnimEnabled ? "hair animation" : "static";
        // With no fur color set, the label reads as a fallback to Color 2 and the swatch is drawn
        // dark gray.
        String colorText = ssj4FurColor >= 0 ? ("#" + toHex6(ssj4FurColor)) : "Color 2 fallback";
        this.func_73731_b(this.field_146289_q, "SSJ4 Fur", x, y, 0xFFFFFF);
        this.func_73731_b(this.field_146289_q, trimToWidth("Alternate DBC SSJ4 body/fur tint.", max), x, y + 14, 0xAAAAAA);
        this.func_73731_b(this.field_146289_q, trimToWidth("Current: " + modeText + " | " + animText, max), x, y + 28, 0xD8D8D8);
        this.func_73731_b(this.field_146289_q, "Fur color", x, y + 44, 0xD8D8D8);
        drawSwatch(x + 72, y + 40, ssj4FurColor);
        this.func_73731_b(this.field_146289_q, trimToWidth(colorText, Math.max(50, max - 100)), x + 100, y + 44, ssj4FurColor >= 0 ? 0xFFFFFF : 0x888888);
    }

    /**
     * The swatch is dark gray and the text is gray "not set" when the slot is -1.
     */
    private void drawColorRow(int slot, int color, int x, int y) {
        this.func_73731_b(this.field_146289_q, "Color " + slot, x, y + 6, 0xD8D8D8);
        drawSwatch(x + 58, y + 2, color);
        String text = color >= 0 ? ("#" + toHex6(color)) : "not set";
        this.func_73731_b(this.field_146289_q, text, x + 86, y + 6, color >= 0 ? 0xFFFFFF : 0x888888);
    }

    /**
     * The picker body shows the square, the hue bar, the cursors, a 32 px swatch, and the hex and
     * RGB values of pickerColor. Its buttons are drawn later by the base class.
     */
    private void drawPickerPage(int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        int top = panelTop();
        int right = panelRight();
        int bottom = panelBottom();
        int[] p = pickerRect();
        int[] h = hueRect();

        drawPanel(left, top, right, bottom);
        this.func_73732_a(this.field_146289_q, pickerSlot == 5 ? "Pick SSJ4 Fur Color" : ("Pick Color " + pickerSlot), (left + right) / 2, top + 10, 0xFFFFFF);

        drawSatBrightnessSquare(p[0], p[1], p[2] - p[0], p[3] - p[1]);
        drawHueBar(h[0], h[1], h[2] - h[0], h[3] - h[1]);

        drawPickerCursors(p, h);
        drawSwatch(left + 314, top + 72, pickerColor, 32);
        this.func_73731_b(this.field_146289_q, "#" + toHex6(pickerColor), left + 314, top + 114, 0xFFFFFF);
        this.func_73731_b(this.field_146289_q, "RGB " + getRgbText(pickerColor), left + 314, top + 132, 0xFFFFFF);
        this.func_73731_b(this.field_146289_q, "Drag the square and hue bar.", left + 314, top + 154, 0xAAAAAA);

        this.func_73732_a(this.field_146289_q, "Preview updates while dragging.", (left + right) / 2, bottom - 38, 0x8FF58F);
    }

    /**
     * Two translucent fills, the inner one inset by 1 px, which gives the panel a thin border.
     */
    private void drawPanel(int left, int top, int right, int bottom) {
        this.func_73734_a(left, top, right, bottom, 0x80101010);
        this.func_73734_a(left + 1, top + 1, right - 1, bottom - 1, 0x99202020);
    }

    /**
     * The fill is 1 px larger than the tab button and is drawn before the buttons, so only its
     * edge shows, as an outline on the current tab.
     */
    private void drawSelectedTab() {
        int id = tabButtonIdForPage(page);
        GuiButton b = findButton(id);
        if (b == null) return;
        this.func_73734_a(b.field_146128_h - 1, b.field_146129_i - 1, b.field_146128_h + b.field_146120_f + 1, b.field_146129_i + b.field_146121_g + 1, 0xFF66CCFF);
    }

    private int tabButtonIdForPage(int pageId) {
        if (pageId == PAGE_COLORS) return 901;
        if (pageId == PAGE_OVERLAY) return 902;
        if (pageId == PAGE_ANIM) return 903;
        if (pageId == PAGE_SSJ4) return 904;
        return 900;
    }

    /**
     * Draws the NPC in NPC mode and the local player otherwise, but draws nothing when no local
     * player exists even in NPC mode. The five rotation fields are saved and zeroed so the model
     * faces the camera, and then only the user's pitch and yaw turn it. The finally block always
     * puts them back, and it pops only what was pushed.
     */
    private void drawPlayerPreview(int x, int y) {
        if (this.field_146297_k == null || this.field_146297_k.field_71439_g == null) return;
        EntityLivingBase renderEntity = npcMode && previewEntity != null ? previewEntity : this.field_146297_k.field_71439_g;
        if (renderEntity == null || renderEntity.field_70128_L) return;
        float oldRenderYawOffset = renderEntity.field_70761_aq;
        float oldRotationYaw = renderEntity.field_70177_z;
        float oldRotationPitch = renderEntity.field_70125_A;
        float oldPrevRotationYawHead = renderEntity.field_70758_at;
        float oldRotationYawHead = renderEntity.field_70759_as;

        boolean matrixPushed = false;
        boolean attribPushed = false;

        resetGuiGlState();
        try {
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            attribPushed = true;
            GL11.glPushMatrix();
            matrixPushed = true;

            resetGuiGlState();
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(true);
            GL11.glTranslatef(x, y, 50.0F);
            // A negative X scale with a 180-degree Z rotation turns the model upright in screen
            // space, where Y grows downward. The 50 sets its size in GUI pixels.
            GL11.glScalef(-50.0F, 50.0F, 50.0F);
            GL11.glRotatef(180.0F, 0.0F, 0.0F, 1.0F);
            GL11.glRotatef(this.previewPitch, 1.0F, 0.0F, 0.0F);
            GL11.glRotatef(this.previewYaw, 0.0F, 1.0F, 0.0F);

            renderEntity.field_70761_aq = 0.0F;
            renderEntity.field_70177_z = 0.0F;
            renderEntity.field_70125_A = 0.0F;
            renderEntity.field_70758_at = 0.0F;
            renderEntity.field_70759_as = 0.0F;

            RenderHelper.func_74519_b();
            RenderManager.field_78727_a.field_78735_i = 180.0F;
            RenderManager.field_78727_a.func_147940_a(renderEntity, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F);
            RenderHelper.func_74518_a();
        } catch (Throwable t) {
            // Any render failure shows a message in place of the model, and the cleanup below
            // still runs.
            this.func_73731_b(this.field_146289_q, "Preview unavailable", x - 50, y - 70, 0xFF6666);
        } finally {
            renderEntity.field_70761_aq = oldRenderYawOffset;
            renderEntity.field_70177_z = oldRotationYaw;
            renderEntity.field_70125_A = oldRotationPitch;
            renderEntity.field_70758_at = oldPrevRotationYawHead;
            renderEntity.field_70759_as = oldRotationYawHead;

            try { RenderHelper.func_74518_a(); } catch (Throwable ignored) {}
            if (matrixPushed) {
                try { GL11.glPopMatrix(); } catch (Throwable ignored) {}
            }
            if (attribPushed) {
                try { GL11.glPopAttrib(); } catch (Throwable ignored) {}
            }
            resetGuiGlState();
        }
    }


    private void resetGuiGlColor() {
        resetGuiGlState();
    }

    /**
     * Each step has its own try, so a failure in one does not skip the rest. The texture unit in
     * field_77476_b gets texturing off and a white color before field_77478_a is selected again.
     * The result is lighting, color material and depth test off, depth writes on, texturing on,
     * standard alpha blending, an alpha test above 0.1, and white color.
     */
    private void resetGuiGlState() {
        try {
            OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        } catch (Throwable ignored) {}

        try {
            OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
        } catch (Throwable ignored) {}

        try { GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F); } catch (Throwable ignored) {}
        try { GL11.glDisable(GL11.GL_LIGHTING); } catch (Throwable ignored) {}
        try { GL11.glDisable(GL11.GL_COLOR_MATERIAL); } catch (Throwable ignored) {}
        try { GL11.glDisable(GL11.GL_DEPTH_TEST); } catch (Throwable ignored) {}
        try { GL11.glDepthMask(true); } catch (Throwable ignored) {}
        try { GL11.glEnable(GL11.GL_TEXTURE_2D); } catch (Throwable ignored) {}
        try {
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        } catch (Throwable ignored) {}
        try {
            GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
        } catch (Throwable ignored) {}
        try { GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F); } catch (Throwable ignored) {}
    }

    /**
     * Same row as the Apply button on the tabbed pages.
     */
    private int bottomButtonY() {
        return panelBottom() - 26;
    }


    /**
     * Wraps rather than clamps: a pitch of 195 becomes -165, and a yaw of 360 becomes 0.
     */
    private void normalizePreviewAngles() {
        while (previewYaw < 0) previewYaw += 360;
        while (previewYaw >= 360) previewYaw -= 360;
        while (previewPitch < -180) previewPitch += 360;
        while (previewPitch > 180) previewPitch -= 360;
    }

    /**
     * Shorter labels for the long overlay names on the button. Null reads as "off".
     */
    private String shortOverlay(String value) {
        if ("chaosmulti".equals(value)) return "chaos";
        if ("debugnodes".equals(value)) return "debug";
        return value == null ? "off" : value;
    }

    private String shortAnim(String value) {
        if ("rainbowwave".equals(value)) return "rbw wave";
        return value == null ? "off" : value;
    }

    /**
     * Drops one character at a time until the prefix plus "..." fits the width. When even "..." is
     * too wide, the loop reaches zero and "..." is returned anyway.
     */
    private String trimToWidth(String raw, int maxWidth) {
        if (raw == null) return "";
        if (this.field_146289_q.func_78256_a(raw) <= maxWidth) return raw;
        String ell = "...";
        int i = raw.length();
        while (i > 0 && this.field_146289_q.func_78256_a(raw.substring(0, i) + ell) > maxWidth) i--;
        return raw.substring(0, Math.max(0, i)) + ell;
    }

    /**
     * The hint for the hovered button is drawn centered 13 px above the panel bottom. Buttons
     * without a hint draw nothing.
     */
    private void drawHoverHint(int mouseX, int mouseY) {
        GuiButton b = getHoveredButton(mouseX, mouseY);
        if (b == null) return;
        String hint = getButtonHint(b.field_146127_k);
        if (hint == null || hint.length() == 0) return;
        int left = panelLeft();
        int right = panelRight();
        int bottom = panelBottom();
        this.func_73732_a(this.field_146289_q, trimToWidth(hint, panelWidth() - 60), (left + right) / 2, bottom - 13, 0xFFE7A8);
    }

    /**
     * Bounds include the left and top edges but not the right and bottom ones. Hidden buttons are
     * skipped, and the first match in list order wins.
     */
    private GuiButton getHoveredButton(int mouseX, int mouseY) {
        for (int i = 0; i < this.field_146292_n.size(); i++) {
            Object o = this.field_146292_n.get(i);
            if (!(o instanceof GuiButton)) continue;
            GuiButton b = (GuiButton)o;
            if (!b.field_146125_m) continue;
            if (mouseX >= b.field_146128_h && mouseY >= b.field_146129_i && mouseX < b.field_146128_h + b.field_146120_f && mouseY < b.field_146129_i + b.field_146121_g) return b;
        }
        return null;
    }

    /**
     * Checks run in order, so overlapping ranges depend on it: 205 gets the clear hint, and 216
     * gets the single-slot randomize hint.
     */
    private String getButtonHint(int id) {
        if (id == 20) return "Cycles split, gradient, multi, chaosmulti, rainbow, and debugnodes.";
        if (id == 21) return "Cycles back/front/sides/left/right.";
        if (id == 31) return "Rerolls softer multi-color clusters.";
        if (id == 32) return "Uses chaotic random node colors.";
        if (id == 22) return "Cycles all animation modes.";
        if (id == 24) return "Toggles the alternate SSJ4 body/fur tint.";
        if (id == 25) return "Lets SSJ4 fur use the main HexHair animation instead of staying static.";
        if (id >= 221 && id <= 226) return "Sets the animation preview mode.";
        if (id >= 101 && id <= 105) return "Open the RGB color picker for this slot.";
        if (id >= 201 && id <= 205) return "Clears this color slot back to unset.";
        // 215 lies inside the per-slot range, so it is checked first
        if (id == 215) return "Randomizes all four color slots at once.";
        if (id >= 211 && id <= 216) return "Randomizes only this color slot.";
        if (id == 401 || id == 402) return "Rotates preview yaw only.";
        if (id == 403 || id == 404) return "Tilts the full preview model.";
        if (id == 405) return "Resets preview yaw and pitch.";
        return "";
    }

    /**
     * Returned as {x1, y1, x2, y2}, a 220 x 132 area with the same top and bottom as hueRect.
     */
    private int[] pickerRect() {
        int left = panelLeft(), top = panelTop();
        return new int[] { left + 38, top + 56, left + 258, top + 188 };
    }

    /**
     * A 16 px wide bar 10 px to the right of the picker square.
     */
    private int[] hueRect() {
        int left = panelLeft(), top = panelTop();
        return new int[] { left + 268, top + 56, left + 284, top + 188 };
    }

    /**
     * At most 760 px wide, and otherwise the screen width minus a 10 px margin on each side.
     * panelHeight does the same with 300 px.
     */
    private int panelWidth() {
        return Math.min(760, this.field_146294_l - 20);
    }

    private int panelHeight() {
        return Math.min(300, this.field_146295_m - 20);
    }

    /**
     * Centers the panel, and the right and bottom edges below are derived from it.
     */
    private int panelLeft() {
        return (this.field_146294_l - panelWidth()) / 2;
    }

    private int panelTop() {
        return (this.field_146295_m - panelHeight()) / 2;
    }

    private int panelRight() {
        return panelLeft() + panelWidth();
    }

    private int panelBottom() {
        return panelTop() + panelHeight();
    }

    /**
     * Painted in 4 px cells, with the last row and column clipped by Math.min. For a width of 220
     * that is 55 columns, and saturation uses ix / (w - 1), so the last cell starts just short of
     * 1. The cells use the current pickerHue.
     */
    private void drawSatBrightnessSquare(int x, int y, int w, int h) {
        int step = 4;
        for (int ix = 0; ix < w; ix += step) {
            float sat = ix / (float)Math.max(1, w - 1);
            int x2 = x + Math.min(w, ix + step);
            for (int iy = 0; iy < h; iy += step) {
                float bri = 1.0F - (iy / (float)Math.max(1, h - 1));
                int y2 = y + Math.min(h, iy + step);
                int rgb = hsvToRgb(pickerHue, sat, bri);
                this.func_73734_a(x + ix, y + iy, x2, y2, 0xFF000000 | rgb);
            }
        }
        drawBorder(x, y, x + w, y + h, 0xFF000000);
    }

    /**
     * 2 px bands at full saturation and brightness, running from hue 0 at the top to nearly 1 at
     * the bottom, matching updateHueFromMouse.
     */
    private void drawHueBar(int x, int y, int w, int h) {
        int step = 2;
        for (int iy = 0; iy < h; iy += step) {
            float hue = iy / (float)Math.max(1, h - 1);
            int rgb = hsvToRgb(hue, 1.0F, 1.0F);
            this.func_73734_a(x, y + iy, x + w, y + Math.min(h, iy + step), 0xFF000000 | rgb);
        }
        drawBorder(x, y, x + w, y + h, 0xFF000000);
    }

    /**
     * A 7 px white cross at the saturation and brightness point, and a white line across the hue
     * bar extending 3 px past each side, at pickerHue.
     */
    private void drawPickerCursors(int[] p, int[] h) {
        int px = p[0] + Math.round(pickerSat * (p[2] - p[0]));
        int py = p[1] + Math.round((1.0F - pickerBri) * (p[3] - p[1]));
        this.func_73734_a(px - 3, py - 1, px + 4, py + 1, 0xFFFFFFFF);
        this.func_73734_a(px - 1, py - 3, px + 1, py + 4, 0xFFFFFFFF);
        int hy = h[1] + Math.round(pickerHue * (h[3] - h[1]));
        this.func_73734_a(h[0] - 3, hy - 1, h[2] + 3, hy + 2, 0xFFFFFFFF);
    }

    /**
     * The 1 px frame lies just outside the given rectangle, so the content is not covered.
     */
    private void drawBorder(int left, int top, int right, int bottom, int color) {
        this.func_73734_a(left - 1, top - 1, right + 1, top, color);
        this.func_73734_a(left - 1, bottom, right + 1, bottom + 1, color);
        this.func_73734_a(left - 1, top - 1, left, bottom + 1, color);
        this.func_73734_a(right, top - 1, right + 1, bottom + 1, color);
    }

    private void drawField(GuiTextField field) {
        if (field != null) field.func_146194_f();
    }

    private void drawSwatch(int x, int y, int color) {
        drawSwatch(x, y, color, 16);
    }

    /**
     * A black frame 2 px thick, filled with the color or with dark gray when the value is negative
     * (unset).
     */
    private void drawSwatch(int x, int y, int color, int size) {
        this.func_73734_a(x, y, x + size, y + size, 0xFF000000);
        if (color >= 0) this.func_73734_a(x + 2, y + 2, x + size - 2, y + size - 2, 0xFF000000 | color);
        else this.func_73734_a(x + 2, y + 2, x + size - 2, y + size - 2, 0xFF333333);
    }

    private String enabledText() {
        return "Hair: " + (enabled ? "ON" : "OFF");
    }

    /**
     * Slots outside 1-5 read as unset.
     */
    private int getSlotColor(int slot) {
        if (slot == 1) return color1;
        if (slot == 2) return color2;
        if (slot == 3) return color3;
        if (slot == 4) return color4;
        if (slot == 5) return ssj4FurColor;
        return -1;
    }

    /**
     * Negative values store -1, and others lose any alpha bits. Slots outside 1-5 are ignored.
     */
    private void setSlotColor(int slot, int color) {
        if (slot == 1) color1 = color >= 0 ? (color & 0x00FFFFFF) : -1;
        else if (slot == 2) color2 = color >= 0 ? (color & 0x00FFFFFF) : -1;
        else if (slot == 3) color3 = color >= 0 ? (color & 0x00FFFFFF) : -1;
        else if (slot == 4) color4 = color >= 0 ? (color & 0x00FFFFFF) : -1;
        else if (slot == 5) ssj4FurColor = color >= 0 ? (color & 0x00FFFFFF) : -1;
    }

    /**
     * The new seed mixes the clock with the old seed, so quick rerolls still differ. It also marks
     * the next player Apply to send a reroll.
     */
    private void rerollPreviewMulti() {
        previewMultiSeed = (int)(System.nanoTime() ^ (previewMultiSeed * 1103515245));
        rerollOnApply = true;
        refreshClientPreview();
    }

    /**
     * A uniform 24-bit color from 0 to 0xFFFFFF, so it is never unset.
     */
    private int randomColorValue() {
        return ((int)(Math.random() * 0x1000000)) & 0xFFFFFF;
    }

    /**
     * In NPC mode the profile is written straight onto the entity, unless the entity's
     * field_70128_L flag is set. Otherwise the method looks up a static hook with twenty
     * parameters and passes the player's UUID string, the same enabled and mode rule as
     * buildNpcProfile, -1 for the two ints before the colors, and "" for the string after the
     * steps value. This runs on every update while animating, and any error is swallowed.
     */
    private void refreshClientPreview() {
        try {
            if (npcMode) {
                if (previewEntity != null && !previewEntity.field_70128_L) HexNpcHairData.apply(previewEntity, buildNpcProfile());
                return;
            }
            if (this.field_146297_k == null || this.field_146297_k.field_71439_g == null) return;
            EntityPlayer p = this.field_146297_k.field_71439_g;
            // The client hook is resolved by name; any failure leaves the preview unchanged
            Method m = Class.forName("com.example.examplemod.client.HexHairHooks")
                    .getMethod("applyClientSync", String.class, boolean.class, String.class,
                            int.class, int.class, int.class, int.class, int.class, int.class, int.class,
                            String.class, int.class, String.class, String.class, int.class, int.class, String.class, boolean.class, int.class, boolean.class);
            m.invoke(null, p.func_110124_au().toString(), enabled || ssj4FurEnabled, enabled ? mode : (ssj4FurEnabled ? "tweak" : "off"),
                    -1, -1,
                    color1, color2, color3, color4,
                    previewMultiSeed,
                    anim, speedValue, overlay, axis, splitValue, stepsValue,
                    "", ssj4FurEnabled, ssj4FurColor, ssj4FurAnimEnabled);
        } catch (Throwable ignored) {
        }
    }

    /**
     * NPC mode goes back to the parent screen. The player editor passes null, which leaves no
     * screen open.
     */
    private void closeEditor() {
        if (this.field_146297_k == null) return;
        this.field_146297_k.func_147108_a(npcMode ? returnScreen : null);
    }

    private void restoreCommittedNpcPreview() {
        if (!npcMode || previewEntity == null) return;
        if (committedNpcProfile == null) HexNpcHairData.clear(previewEntity);
        else HexNpcHairData.apply(previewEntity, committedNpcProfile);
    }

    /**
     * Null is parsed as "", so it fails and returns the fallback, as any non-numeric text does.
     * Numbers are clamped into min..max.
     */
    private static int parseClampedInt(String raw, int fallback, int min, int max) {
        try {
            int v = Integer.parseInt(raw == null ? "" : raw.trim());
            return clamp(v, min, max);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static int clamp(int value, int min, int max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    private static float clampFloat(float value, float min, float max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * Returns the next entry, wrapping at the end: "rainbowwave" in ANIMS gives "off", and a value
     * not in the array gives the first entry.
     */
    private static String nextValue(String[] values, String current) {
        if (values == null || values.length == 0) return current;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(current)) return values[(i + 1) % values.length];
        }
        return values[0];
    }

    /**
     * Unlike the other normalizers this is case-sensitive, so "OFF" or null becomes "tweak".
     */
    private static String normalizeMode(String s) {
        if ("replace".equals(s)) return "replace";
        if ("off".equals(s)) return "off";
        return "tweak";
    }

    private static String normalizeOverlay(String s) {
        if (s == null) return "off";
        String v = s.toLowerCase();
        if ("split".equals(v) || "gradient".equals(v) || "multi".equals(v) || "chaosmulti".equals(v) || "rainbow".equals(v) || "debugnodes".equals(v)) return v;
        return "off";
    }

    private static String normalizeAxis(String s) {
        if (s == null) return "back";
        String v = s.toLowerCase();
        if ("front".equals(v) || "back".equals(v) || "sides".equals(v) || "left".equals(v) || "right".equals(v)) return v;
        return "back";
    }

    private static String normalizeAnim(String s) {
        if (s == null) return "off";
        String v = s.toLowerCase();
        if ("pulse".equals(v) || "breath".equals(v) || "strobe".equals(v) || "wave".equals(v) || "cycle".equals(v) || "rainbowwave".equals(v)) return v;
        return "off";
    }

    /**
     * Upper-case hex, left-padded with zeros to six digits: 0xFF gives "0000FF".
     */
    private static String toHex6(int color) {
        color &= 0x00FFFFFF;
        String s = Integer.toHexString(color).toUpperCase();
        while (s.length() < 6) s = "0" + s;
        if (s.length() > 6) s = s.substring(s.length() - 6);
        return s;
    }

    /**
     * Flat button style for the preview pad: a dark fill with a 1 px border that turns light blue
     * on hover, centered text grayed when disabled, and nothing drawn when hidden.
     */
    private static class PreviewPadButton extends GuiButton {
        public PreviewPadButton(int id, int x, int y, int w, int h, String text) {
            super(id, x, y, w, h, text);
        }

        @Override
        public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
            if (!this.field_146125_m || mc == null) return;
            boolean hover = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
            int fill = hover ? 0xAA404040 : 0x88303030;
            int border = hover ? 0xFF66CCFF : 0xFF555555;
            func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, fill);
            func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + 1, border);
            func_73734_a(this.field_146128_h, this.field_146129_i + this.field_146121_g - 1, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, border);
            func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + 1, this.field_146129_i + this.field_146121_g, border);
            func_73734_a(this.field_146128_h + this.field_146120_f - 1, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, border);
            int color = this.field_146124_l ? 0xFFFFFFFF : 0xFF888888;
            int textX = this.field_146128_h + (this.field_146120_f - mc.field_71466_p.func_78256_a(this.field_146126_j)) / 2;
            int textY = this.field_146129_i + (this.field_146121_g - 8) / 2;
            mc.field_71466_p.func_78261_a(this.field_146126_j, textX, textY, color);
        }
    }

    /**
     * Splits the low 24 bits into decimal channels: 0x12AB34 gives "18, 171, 52".
     */
    private static String getRgbText(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return r + ", " + g + ", " + b;
    }

    /**
     * Hue is wrapped into [0, 1) and s and v are clamped, so any float input is accepted. Zero
     * saturation gives gray at brightness v. Otherwise hue * 6 picks one of six sectors: h = 0.5
     * gives hf = 3, f = 0 and sector 3, so r = p = 0, g = q = 1 and b = v = 1, which is 0x00FFFF.
     */
    private static int hsvToRgb(float h, float s, float v) {
        h = h - (float)Math.floor(h);
        s = clampFloat(s, 0.0F, 1.0F);
        v = clampFloat(v, 0.0F, 1.0F);

        float r, g, b;
        if (s <= 0.0F) {
            r = g = b = v;
        } else {
            float hf = h * 6.0F;
            int i = (int)Math.floor(hf);
            float f = hf - i;
            float p = v * (1.0F - s);
            float q = v * (1.0F - s * f);
            float t = v * (1.0F - s * (1.0F - f));

            switch (i % 6) {
                case 0: r = v; g = t; b = p; break;
                case 1: r = q; g = v; b = p; break;
                case 2: r = p; g = v; b = t; break;
                case 3: r = p; g = q; b = v; break;
                case 4: r = t; g = p; b = v; break;
                default: r = v; g = p; b = q; break;
            }
        }

        int ri = clamp(Math.round(r * 255.0F), 0, 255);
        int gi = clamp(Math.round(g * 255.0F), 0, 255);
        int bi = clamp(Math.round(b * 255.0F), 0, 255);
        return (ri << 16) | (gi << 8) | bi;
    }

    /**
     * Returns {hue in degrees, saturation %, brightness %}. For 0x00FF00, green is the maximum
     * with delta 1, so h = 0 + 2 = 2, and 2/6 gives 120 degrees, with s and v both 100. A
     * red-sector result can be negative: 0xFF00FF gives -1/6, which wraps to 300 degrees. Grays
     * get hue 0.
     */
    private static int[] rgbToHsvInts(int color) {
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;

        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;

        float h;
        if (delta <= 0.0001F) {
            h = 0.0F;
        } else if (max == r) {
            h = ((g - b) / delta) % 6.0F;
        } else if (max == g) {
            h = ((b - r) / delta) + 2.0F;
        } else {
            h = ((r - g) / delta) + 4.0F;
        }

        h /= 6.0F;
        if (h < 0.0F) h += 1.0F;
        float s = max <= 0.0001F ? 0.0F : delta / max;
        return new int[] { Math.round(h * 360.0F), Math.round(s * 100.0F), Math.round(max * 100.0F) };
    }

}
