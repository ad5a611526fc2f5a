package com.example.examplemod.client;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/** Client side of NPC Hex Hair: called after an NPC's hair profile changes; no NPC hair layout is cached here. */
@SideOnly(Side.CLIENT)
public final class HexNpcHairHooks {
    private HexNpcHairHooks() {}

    /**
     * Empty, so callers may run it after every hair change at no cost.
     */
    public static void invalidateNpcHairLayouts() {
    }
}
