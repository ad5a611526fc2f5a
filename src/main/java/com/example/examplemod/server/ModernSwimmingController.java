package com.example.examplemod.server;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketModernSwimmingState;

import cpw.mods.fml.common.network.NetworkRegistry;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayerMP;

/** Server side of modern swimming. */
public final class ModernSwimmingController {
    /** Each player's last sent state: mode * 2, plus 1 for a sprint swim. */
    private static final Map<EntityPlayerMP, Integer> STATES = new WeakHashMap<EntityPlayerMP, Integer>();

    private ModernSwimmingController() {}

    /**
     * Decides the player's mode from the client's input (packet 50) and the server's own view of the player:
     * out of the water 0; in the water 2 (swimming, maybe a sprint swim) when moving forward, else 1 (treading).
     * A changed mode goes to the players around (packet 51).
     */
    public static void update(EntityPlayerMP player, boolean inWater, boolean forward, boolean sprint) {
        if (player == null || HexFracNet.CHANNEL == null) return;
        // Both the client's report and the server's own water check must agree, so a client
        // claiming water while out of it gets mode 0.
        int mode = !inWater || !player.func_70090_H() ? 0 : forward ? 2 : 1;
        boolean sprintSwim = mode == 2 && sprint;
        // The encoding gives 0 for out of the water, 2 for treading, 4 for swimming and 5 for
        // sprint swimming.
        int state = mode * 2 + (sprintSwim ? 1 : 0);
        synchronized (STATES) {
            Integer old = STATES.put(player, state);
            // A missing entry counts as 0, so the first update of a player out of the water sends
            // nothing. The packet goes out after the lock is released.
            if ((old == null ? 0 : old.intValue()) == state) return;
        }
        // Only players within 96 blocks in the same dimension are told.
        HexFracNet.CHANNEL.sendToAllAround(new PacketModernSwimmingState(player.func_145782_y(), mode, sprintSwim),
                new NetworkRegistry.TargetPoint(player.field_71093_bK, player.field_70165_t, player.field_70163_u, player.field_70161_v, 96.0D));
    }

    /** Ends the player's swimming state and tells the clients (mode 0, packet 51). */
    public static void clear(EntityPlayerMP player) {
        if (player == null || HexFracNet.CHANNEL == null) return;
        synchronized (STATES) { STATES.remove(player); }
        // This goes to every player, not only nearby ones, so clients that left the 96-block range
        // also drop the state.
        HexFracNet.CHANNEL.sendToAll(new PacketModernSwimmingState(player.func_145782_y(), 0, false));
    }
}
