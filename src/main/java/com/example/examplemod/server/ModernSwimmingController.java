package com.example.examplemod.server;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketModernSwimmingState;

import net.minecraft.entity.player.EntityPlayerMP;

/** Server side of modern swimming. */
public final class ModernSwimmingController {

    private ModernSwimmingController() {}

    /** Ends the player's swimming state and tells the clients (mode 0, packet 51). */
    public static void clear(EntityPlayerMP player) {
        if (player == null || HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendToAll(new PacketModernSwimmingState(player.func_145782_y(), 0, false));
    }
}
