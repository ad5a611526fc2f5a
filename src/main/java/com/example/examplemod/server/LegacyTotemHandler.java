package com.example.examplemod.server;

import java.util.Locale;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

/** The legacy totem: a carried totem is used up to keep its holder alive. */
public final class LegacyTotemHandler {

    private LegacyTotemHandler() {}

    /** A forced kill (/kill, the void) on a player carrying a totem: one totem is used and the player lives. */
    public static boolean activateForForcedKill(EntityPlayerMP player) {
        if (player == null || player.field_71071_by == null) return false;
        ItemStack[] inv = player.field_71071_by.field_70462_a;
        for (int i = 0; i < inv.length; i++) {
            ItemStack stack = inv[i];
            // Any stack whose display name contains "totem", in any case, counts. Only the first
            // such stack in inventory order is used.
            if (stack == null || !stack.func_82833_r().toLowerCase(Locale.ROOT).contains("totem")) continue;
            // One item is consumed, and an emptied stack is removed from its slot.
            if (--stack.field_77994_a <= 0) inv[i] = null;
            player.func_70606_j(1.0F);
            // Body is reset only for players whose JRM data exists. Others get only vanilla health
            // 1.
            if (HexDBCStatsHelper.hasInitializedJrmData(player)) HexDBCStatsHelper.setBodyCurrentExisting(player, 1);
            player.func_145747_a(new ChatComponentText("\u00a76[Totem] \u00a7eYour totem saved you."));
            return true;
        }
        return false;
    }
}
