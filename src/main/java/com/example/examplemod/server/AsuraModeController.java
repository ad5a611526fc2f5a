package com.example.examplemod.server;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketAsuraModeSync;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/** Asura mode (the asura_mode sword technique): its per-player runtime state in the entity data. */
public final class AsuraModeController {
    private static final String TAG_PREFIX = "HexAsura";

    private AsuraModeController() {}

    /** Ends any Asura mode state the player still holds; tells the client when syncClient is set. */
    public static void resetTransientState(EntityPlayerMP player, boolean syncClient) {
        if (player == null) return;
        NBTTagCompound data = player.getEntityData();
        List<String> keys = new ArrayList<String>();
        // Matching keys are collected first and removed afterwards, so the key set is not changed
        // while it is being iterated.
        Iterator it = data.func_150296_c().iterator();
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            if (key.startsWith(TAG_PREFIX)) keys.add(key);
        }
        for (int i = 0; i < keys.size(); i++) data.func_82580_o(keys.get(i));
        // Sync is sent only when at least one key was removed.
        if (syncClient && !keys.isEmpty() && HexFracNet.CHANNEL != null) HexFracNet.CHANNEL.sendTo(new PacketAsuraModeSync(), player);
    }
}
