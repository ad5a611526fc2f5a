package com.example.examplemod.client;

import java.util.HashSet;
import java.util.Set;

/**
 * JRMCore's GUIs report their phases here (JRMCoreGuiDebugTransformer): the action menu, initGui, drawScreen and
 * actionPerformed of its screens, and each button draw, on entry and exit. Each GUI phase is logged the first
 * time it is reached.
 */
public final class JRMGuiDebugHooks {
    /**
     * Keys are the GUI class name plus the phase up to its first space. The set only grows, by one
     * entry per new key.
     */
    private static final Set<String> SEEN = new HashSet<String>();

    private JRMGuiDebugHooks() {
    }

    public static void onActionMenu(Object menu, String phase) {
        record(menu, "actionMenu." + phase);
    }

    public static void onGui(Object gui, String phase) {
        record(gui, phase);
    }

    public static void onGuiMouse(Object gui, String phase, int mouseX, int mouseY) {
        record(gui, phase + " at " + mouseX + "," + mouseY);
    }

    public static void onButtonDraw(Object button, String phase, int mouseX, int mouseY) {
        // Unlike onGuiMouse, the mouse position is left out of a button's phase.
        record(button, "drawButton." + phase);
    }

    private static void record(Object owner, String phase) {
        String gui = owner == null ? "null" : owner.getClass().getName();
        // Cutting off the " at x,y" part keeps mouse phases to one log line per class, not one per
        // position.
        if (SEEN.add(gui + " " + phase.split(" ")[0])) {
            System.out.println("[HexColorText] JRMCore GUI " + gui + " reached " + phase);
        }
    }
}
