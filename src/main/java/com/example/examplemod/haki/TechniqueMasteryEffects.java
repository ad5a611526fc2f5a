package com.example.examplemod.haki;

import net.minecraft.entity.player.EntityPlayer;

/** What the mastery of a Haki technique changes in its hits. */
public final class TechniqueMasteryEffects {
    /** Extra poise damage per technique mastery level. */
    private static final float POISE_PER_LEVEL = 0.04F;

    private TechniqueMasteryEffects() {
    }

    public static float getPoiseDamageMultiplier(EntityPlayer player, String technique) {
        // At technique level 10 this is 1 + 0.04 × 10 = 1.40.
        return 1.0F + POISE_PER_LEVEL * HakiMasteryData.getTechniqueLevel(player, technique);
    }
}
