package com.example.examplemod.client;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import org.lwjgl.input.Keyboard;

/** The lore key (Left Alt): held over an item, its tooltip shows the item's lore pages. */
@SideOnly(Side.CLIENT)
public final class LoreKeybinds {
    /**
     * 56 is LWJGL's Keyboard.KEY_LMENU, the left Alt key.
     */
    public static final int LORE_KEY = 56;

    private LoreKeybinds() {
    }

    /** The key is read straight from the keyboard; nothing to register. */
    public static void init() {
    }

    /**
     * Reads the physical key state each call, so no key binding or registration is involved.
     */
    public static boolean isLoreKeyDown() {
        return Keyboard.isKeyDown(LORE_KEY);
    }
}
