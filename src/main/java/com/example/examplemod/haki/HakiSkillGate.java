package com.example.examplemod.haki;

import net.minecraft.entity.player.EntityPlayer;

/** What a Haki skill may use right now. */
public final class HakiSkillGate {
    private HakiSkillGate() {
    }

    /** The coating mode of the held weapon, within what the player has unlocked; 0 for no coatable weapon. */
    public static int getActiveHeldMode(EntityPlayer player) {
        // Held items that no coating can apply to count as mode 0, whatever their tag says.
        if (player == null || !WeaponHakiHelper.canApply(player.func_70694_bm())) return 0;
        return WeaponHakiHelper.clampModeForPlayer(player, WeaponHakiHelper.getMode(player.func_70694_bm()));
    }
}
