package com.example.examplemod.client;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/** Client side of NPC Hex Hair: the laid-out hair of NPCs is built again after a profile changes. */
@SideOnly(Side.CLIENT)
public final class HexNpcHairHooks {
    /** Raised each time the NPC hair layouts are dropped; a layout built under an older value is stale. */
    public static volatile int layoutGeneration;

    private HexNpcHairHooks() {}

    public static void invalidateNpcHairLayouts() {
        layoutGeneration++;
    }
}
