/*
 * interceptWish reads the wished entry from DBC's static wish lists by reflection and accepts only
 * entries for the wish item. It derives a skill kind from the entry's trailing number and raises
 * that skill one step in the player's NBT. It then places the granted tech through
 * HexJrmcTechBridge and reports in chat. Returning true means the wish was handled here, whether
 * granted or refused as fully unlocked. Returning false leaves it to DBC. Black Coffin goes up to
 * level 3, while Grapple and Dragon Fist advance through their tier arrays in order.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexBlackCoffinAPI;
import com.example.examplemod.api.HexSkillNBT;
import com.example.examplemod.compat.DbcHakiWishIntegration;
import com.example.examplemod.compat.jrmc.HexJrmcTechBridge;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;

/**
 * Called first by DBC's wish handling (DbcProgressiveSkillWishTransformer). With Dragon Ball skill unlocks on, a
 * Black Coffin, Grapple or Dragon Fist wish (wish item metadata 8-13) unlocks the skill's next version and
 * puts it in the player's JRMC tech slots instead of DBC handing out the wish item.
 */
public final class DragonSkillWishHandler {
    /**
     * Order decides the grant: index 0 grants plain ID_DRAGON_FIST, and later tiers append "_" and
     * the tier name, so "rush" grants ID_DRAGON_FIST + "_rush".
     */
    private static final String[] DRAGON_FIST_TIERS = {"normal", "rush", "loop", "blast"};
    /**
     * The next Grapple tier granted is the first one whose level is still 0.
     */
    private static final String[] GRAPPLE_TIERS = {HexSkillNBT.TAG_GRAPPLE_HOLD, HexSkillNBT.TAG_GRAPPLE_THROW, HexSkillNBT.TAG_GRAPPLE_SLAM};

    private DragonSkillWishHandler() {
    }

    /** wish: the index in the dragon's wish list; dragon: the dragon wished to (Shenron, or Porunga). */
    public static boolean interceptWish(int wish, String dragon, EntityPlayer player) {
        // The handler only acts on the server with the config switch on. Otherwise false lets DBC
        // handle the wish as usual.
        if (!ModConfig.dragonBallSkillWishUnlocks || player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        // A dragon name starting with "p" in any case reads the wishP list. Anything else,
        // including null, reads wishS.
        String entry = wishEntry(dragon != null && dragon.toLowerCase().startsWith("p") ? "wishP" : "wishS", wish);
        if (entry == null || !entry.startsWith(DbcHakiWishIntegration.WISH_ITEM_ID + ";")) return false;
        int kind;
        try {
            // The number after the last ';' is halved with integer division, so metadata pairs
            // share a kind: 8-9 give 4 (Black Coffin), 10-11 give 5 (Grapple), 12-13 give 6
            // (Dragon Fist). A non-numeric tail makes the wish DBC's.
            kind = Integer.parseInt(entry.substring(entry.lastIndexOf(';') + 1).trim()) / 2;
        } catch (NumberFormatException e) {
            return false;
        }
        String granted;
        if (kind == 4) {
            // Levels 0 to 2 are raised by one. Level 3 or more is refused.
            int level = HexBlackCoffinAPI.getEffectiveBlackCoffinLevel(player);
            if (level >= 3) return refuse(player, "Black Coffin");
            HexSkillNBT.setSkillLevel(player, HexBlackCoffinAPI.TAG_BLACK_COFFIN, level + 1);
            granted = HexJrmcTechBridge.effectiveTechIdForPlayer(player, HexJrmcTechBridge.ID_BLACK_COFFIN);
        } else if (kind == 5) {
            int next = 0;
            while (next < GRAPPLE_TIERS.length && HexSkillNBT.getSkillLevel(player, GRAPPLE_TIERS[next]) > 0) next++;
            if (next >= GRAPPLE_TIERS.length) return refuse(player, "Grapple");
            HexSkillNBT.setSkillLevel(player, GRAPPLE_TIERS[next], 1);
            granted = HexJrmcTechBridge.ID_GRAPPLE;
        } else if (kind == 6) {
            int next = 0;
            while (next < DRAGON_FIST_TIERS.length && HexSkillNBT.getDragonFistLevel(player, DRAGON_FIST_TIERS[next]) > 0) next++;
            if (next >= DRAGON_FIST_TIERS.length) return refuse(player, "Dragon Fist");
            HexSkillNBT.setDragonFistLevel(player, DRAGON_FIST_TIERS[next], 1);
            granted = next == 0 ? HexJrmcTechBridge.ID_DRAGON_FIST : HexJrmcTechBridge.ID_DRAGON_FIST + "_" + DRAGON_FIST_TIERS[next];
        } else {
            // Other wish-item kinds fall through to DBC.
            return false;
        }
        // The skill level was already raised above, so it stays unlocked even when no tech slot
        // was free (slot 0 or less).
        int slot = HexJrmcTechBridge.giveOrUpgradeFamilyTech(player, granted);
        player.func_145747_a(new ChatComponentText("§5[HexTech] §aYour wish is granted: §f" + HexJrmcTechBridge.displayNameFor(granted)
                + (slot > 0 ? " §7in tech slot §f" + slot : " §7(no free tech slot; learn it with a free slot)") + "§7."));
        return true;
    }

    /**
     * Returns true so that DBC still does not hand out the wish item for a maxed skill.
     */
    private static boolean refuse(EntityPlayer player, String skill) {
        player.func_145747_a(new ChatComponentText("§5[HexTech] §e" + skill + " §7is already fully unlocked."));
        return true;
    }

    /**
     * Looks up a public static list field on DBCH. Any reflection failure, wrong field type, or
     * index out of range gives null, which interceptWish treats as not its wish.
     */
    private static String wishEntry(String listName, int index) {
        try {
            Field field = Class.forName("JinRyuu.DragonBC.common.DBCH").getField(listName);
            List<?> list = (List<?>) field.get(null);
            return index >= 0 && index < list.size() ? String.valueOf(list.get(index)) : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
