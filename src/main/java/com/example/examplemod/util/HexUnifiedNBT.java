package com.example.examplemod.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * One place for the mod's entity NBT: the Forge entity data, and the mod's own section under
 * PlayerPersisted.HexColorText, which Forge carries over death and dimension changes.
 */
public final class HexUnifiedNBT {
    public static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    public static final String TAG_HEX_ROOT = "HexColorText";

    private HexUnifiedNBT() {
    }

    public static NBTTagCompound entityData(Entity entity) {
        return entity == null ? null : entity.getEntityData();
    }

    /** Whether PlayerPersisted.HexColorText exists for this player. */
    public static boolean isPersistentRoutingInstalled(EntityPlayer player) {
        NBTTagCompound root = entityData(player);
        // Type 10 is the compound tag id; a tag of another type under these names counts as
        // absent.
        return root != null && root.func_150297_b(TAG_PLAYER_PERSISTED, 10)
                && root.func_74775_l(TAG_PLAYER_PERSISTED).func_150297_b(TAG_HEX_ROOT, 10);
    }

    /** Creates PlayerPersisted.HexColorText when missing and returns it. */
    public static NBTTagCompound installPersistentRouting(EntityPlayer player) {
        return persistentRoot(player, true);
    }

    /**
     * The section PlayerPersisted.HexColorText.&lt;section&gt;. A section still stored under its legacy name
     * (in PlayerPersisted or in the entity data) is moved there first.
     */
    public static NBTTagCompound persistentSectionWithLegacy(EntityPlayer player, String section, String legacySection, boolean create) {
        NBTTagCompound root = entityData(player);
        if (root == null || section == null) return null;
        NBTTagCompound hex = persistentRoot(player, create);
        // The current location wins; legacy names are not looked at once the section exists.
        if (hex != null && hex.func_150297_b(section, 10)) return hex.func_74775_l(section);
        NBTTagCompound legacy = null;
        if (legacySection != null) {
            // A missing PlayerPersisted reads as an empty compound, so this never fails, and
            // removing from it has no effect.
            NBTTagCompound persisted = root.func_74775_l(TAG_PLAYER_PERSISTED);
            // PlayerPersisted is checked before the entity data, and the legacy copy is removed
            // from its old place so the move happens once.
            if (persisted.func_150297_b(legacySection, 10)) {
                legacy = persisted.func_74775_l(legacySection);
                persisted.func_82580_o(legacySection);
            } else if (root.func_150297_b(legacySection, 10)) {
                legacy = root.func_74775_l(legacySection);
                root.func_82580_o(legacySection);
            }
        }
        // With nothing found and create false, nothing is written.
        if (legacy == null && !create) return null;
        // The root is created here even when create is false if a legacy section was found, so the
        // moved data has somewhere to go.
        if (hex == null) hex = persistentRoot(player, true);
        NBTTagCompound out = legacy != null ? legacy : new NBTTagCompound();
        hex.func_74782_a(section, out);
        return out;
    }

    private static NBTTagCompound persistentRoot(EntityPlayer player, boolean create) {
        NBTTagCompound root = entityData(player);
        if (root == null) return null;
        if (!root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
            // With create false this method never writes to the entity data.
            if (!create) return null;
            root.func_74782_a(TAG_PLAYER_PERSISTED, new NBTTagCompound());
        }
        NBTTagCompound persisted = root.func_74775_l(TAG_PLAYER_PERSISTED);
        if (!persisted.func_150297_b(TAG_HEX_ROOT, 10)) {
            if (!create) return null;
            persisted.func_74782_a(TAG_HEX_ROOT, new NBTTagCompound());
        }
        return persisted.func_74775_l(TAG_HEX_ROOT);
    }
}
