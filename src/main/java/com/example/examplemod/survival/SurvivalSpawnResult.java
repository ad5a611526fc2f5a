/*
 * Immutable pair holding a spawned living entity and the player-scaling snapshot that goes with
 * it.
 */
package com.example.examplemod.survival;

import net.minecraft.entity.EntityLivingBase;

public final class SurvivalSpawnResult {
    private final EntityLivingBase entity;
    private final SurvivalPlayerScaleSnapshot scaling;

    public SurvivalSpawnResult(EntityLivingBase entity, SurvivalPlayerScaleSnapshot scaling) {
        this.entity = entity;
        this.scaling = scaling;
    }

    public EntityLivingBase getEntity() {
        return entity;
    }

    public SurvivalPlayerScaleSnapshot getScaling() {
        return scaling;
    }
}
