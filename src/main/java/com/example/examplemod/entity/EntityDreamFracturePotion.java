package com.example.examplemod.entity;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityDreamFracturePotion extends Entity {
    public EntityDreamFracturePotion(World world) {
        super(world);
    }
}
