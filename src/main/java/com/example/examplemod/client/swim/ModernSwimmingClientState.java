package com.example.examplemod.client.swim;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;

/**
 * The swimming state of each player on the client, by entity id, as the server sends it
 * (PacketModernSwimmingState): mode 0 none, 1 treading, 2 swimming, 3 crawling; and whether a swim is a sprint.
 */
public final class ModernSwimmingClientState {
    /**
     * A HashMap guarded by the class lock, which every method holds; the value is {mode, sprint 0
     * or 1}.
     */
    private static final Map<Integer, byte[]> STATES = new HashMap<Integer, byte[]>();

    private ModernSwimmingClientState() {}

    public static synchronized void set(int entityId, byte mode, boolean sprint) {
        // Mode 0 removes the entry, so a missing player reads as mode 0; an entry stays until the
        // server sends 0.
        if (mode == 0) STATES.remove(entityId);
        else STATES.put(entityId, new byte[] { mode, (byte) (sprint ? 1 : 0) });
    }

    public static synchronized byte getMode(EntityPlayer player) {
        byte[] state = player == null ? null : STATES.get(player.func_145782_y());
        return state == null ? 0 : state[0];
    }

    public static synchronized boolean isSprintSwimming(EntityPlayer player) {
        byte[] state = player == null ? null : STATES.get(player.func_145782_y());
        // The sprint flag counts only in mode 2; treading or crawling with it set still returns
        // false.
        return state != null && state[0] == 2 && state[1] != 0;
    }
}
