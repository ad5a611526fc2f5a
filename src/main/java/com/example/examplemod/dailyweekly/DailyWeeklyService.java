/*
 * Gathers a player's quest keys into a new compound and sends it, with the requested view, to that
 * player. openFor returns true only if the send returned without throwing.
 */
package com.example.examplemod.dailyweekly;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketDailyWeeklyOpen;

import java.util.Iterator;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/** Opens the native Daily/Weekly GUI: sends the view with the player's DWQ_* quest keys (packet 45). */
public final class DailyWeeklyService {

    private DailyWeeklyService() {}

    public static boolean openFor(EntityPlayerMP player, int view) {
        // With no player or no registered channel, nothing is sent.
        if (player == null || HexFracNet.CHANNEL == null) return false;
        try {
            HexFracNet.CHANNEL.sendTo(new PacketDailyWeeklyOpen(view, questData(player)), player);
            return true;
        } catch (Throwable t) {
            System.err.println("[HexColorText] Daily/Weekly open failed for " + player.func_70005_c_() + ": " + t);
            return false;
        }
    }

    /** The DWQ_* keys the quest scripts keep, from the entity data and (taking precedence) PlayerPersisted. */
    private static NBTTagCompound questData(EntityPlayerMP player) {
        NBTTagCompound out = new NBTTagCompound();
        NBTTagCompound data = player.getEntityData();
        copyQuestKeys(data, out);
        // Type 10 confirms PlayerPersisted is a compound before it is read; the second copy
        // overwrites same-named keys.
        if (data.func_150297_b("PlayerPersisted", 10)) copyQuestKeys(data.func_74775_l("PlayerPersisted"), out);
        return out;
    }

    private static void copyQuestKeys(NBTTagCompound from, NBTTagCompound to) {
        Iterator it = from.func_150296_c().iterator();
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            // The prefix test is case-sensitive, and each value is copied, so the packet's tags
            // are separate from the player's stored ones.
            if (key.startsWith("DWQ_")) to.func_74782_a(key, from.func_74781_a(key).func_74737_b());
        }
    }
}
