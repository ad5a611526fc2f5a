/*
 * Reads and prunes the Masters compound under PlayerPersisted.HexColorText, which
 * HexPlayerDataOrganizer.organizeMasters fills. Both public methods resolve it through masters(),
 * which creates nothing, so a player without master data is left untouched and gets an empty
 * result.
 */
package com.example.examplemod.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;

/**
 * The player's HexMaster data: PlayerPersisted.HexColorText.Masters.&lt;bucket&gt;[/&lt;master&gt;]
 * (see HexPlayerDataOrganizer.organizeMasters).
 */
public final class HexMasterData {

    private HexMasterData() {}

    /** The masters the player has data for: the master entries of every bucket, sorted, once each. */
    public static List<String> listMasterIds(EntityPlayer player) {
        List<String> ids = new ArrayList<String>();
        NBTTagCompound masters = masters(player);
        if (masters == null) return ids;
        Iterator buckets = masters.func_150296_c().iterator();
        while (buckets.hasNext()) {
            NBTBase bucket = masters.func_74781_a(String.valueOf(buckets.next()));
            // A bucket stored as a plain value, from a master key without an underscore, holds no
            // master ids and is skipped.
            if (!(bucket instanceof NBTTagCompound)) continue;
            Iterator it = ((NBTTagCompound) bucket).func_150296_c().iterator();
            while (it.hasNext()) {
                String id = String.valueOf(it.next());
                // The same master may sit in several buckets; the contains check keeps one copy.
                if (!ids.contains(id)) ids.add(id);
            }
        }
        Collections.sort(ids);
        return ids;
    }

    /** Drops the cached portrait snapshots (buckets named *Portrait*): the client builds them again. */
    public static int trimPortraitSnapshots(EntityPlayer player) {
        NBTTagCompound masters = masters(player);
        if (masters == null) return 0;
        // Names are collected first and removed in a second loop, so the key set is not changed
        // while it is iterated.
        List<String> drop = new ArrayList<String>();
        Iterator it = masters.func_150296_c().iterator();
        while (it.hasNext()) {
            String bucket = String.valueOf(it.next());
            if (bucket.toLowerCase().contains("portrait")) drop.add(bucket);
        }
        int trimmed = 0;
        for (int i = 0; i < drop.size(); i++) {
            NBTBase bucket = masters.func_74781_a(drop.get(i));
            // A bucket compound counts its entries and a plain value counts one, so a compound of
            // three masters adds 3.
            trimmed += bucket instanceof NBTTagCompound ? ((NBTTagCompound) bucket).func_150296_c().size() : 1;
            masters.func_82580_o(drop.get(i));
        }
        return trimmed;
    }

    /**
     * Returns null instead of creating any level; 10 is the NBT compound type id.
     */
    private static NBTTagCompound masters(EntityPlayer player) {
        NBTTagCompound persisted = player == null ? null : HexPlayerDataOrganizer.existingPersisted(player.getEntityData());
        if (persisted == null || !persisted.func_150297_b(HexPlayerDataOrganizer.TAG_ROOT, 10)) return null;
        NBTTagCompound root = persisted.func_74775_l(HexPlayerDataOrganizer.TAG_ROOT);
        return root.func_150297_b(HexPlayerDataOrganizer.SECTION_MASTERS, 10) ? root.func_74775_l(HexPlayerDataOrganizer.SECTION_MASTERS) : null;
    }
}
