package com.example.examplemod.entity;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityHakiSlashWave extends Entity {
    public EntityHakiSlashWave(World world) {
        super(world);
    }
}
