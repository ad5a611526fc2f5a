package com.example.examplemod.entity;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityHexBlast extends Entity {
    public EntityHexBlast(World world) {
        super(world);
    }
}
