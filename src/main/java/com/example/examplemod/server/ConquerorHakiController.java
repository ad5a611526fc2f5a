package com.example.examplemod.server;

import net.minecraft.entity.player.EntityPlayerMP;

// PLACEHOLDER so HexFracNet builds: issue 7 writes this class.
public final class ConquerorHakiController {
    private ConquerorHakiController() {}

    public static void cast(EntityPlayerMP player) {}
}
