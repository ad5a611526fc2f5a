/*
 * Reads, clears and pushes to the client the Black Coffin skill level, and every value it hands
 * out is clamped to 0-3.
 */
package com.example.examplemod.api;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketBlackCoffinLevelSync;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Script API for the player's Black Coffin level (1 normal, 2 full incantation, 3 third form), kept in the
 * player's Hex skills as "BlackCoffin".
 */
public final class HexBlackCoffinAPI {
    public static final String TAG_BLACK_COFFIN = "BlackCoffin";

    private HexBlackCoffinAPI() {
    }

    public static int getEffectiveBlackCoffinLevel(EntityPlayer player) {
        // A stored 5 reads as 3 and a stored -1 reads as 0; a null player gives 0.
        return player == null ? 0 : Math.max(0, Math.min(3, HexSkillNBT.getSkillLevel(player, TAG_BLACK_COFFIN)));
    }

    public static void clearBlackCoffinLevel(EntityPlayer player) {
        if (player == null) return;
        HexSkillNBT.setSkillLevel(player, TAG_BLACK_COFFIN, 0);
        // Only a server-side player is synced, so the client's copy drops to 0 along with the
        // stored level.
        if (player instanceof EntityPlayerMP) syncBlackCoffinLevelToClient((EntityPlayerMP) player);
    }

    public static void syncBlackCoffinLevelToClient(EntityPlayerMP player) {
        // Does nothing until HexFracNet.init has created the channel.
        if (player == null || HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendTo(new PacketBlackCoffinLevelSync(getEffectiveBlackCoffinLevel(player)), player);
    }
}
