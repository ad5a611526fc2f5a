/*
 * A bare entity: its init, NBT read and NBT write hooks are all empty, so it carries no synced or
 * saved state.
 */
package com.example.examplemod.entity;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public class EntityHakiSlashWave extends Entity {
    public EntityHakiSlashWave(World world) {
        super(world);
    }

    @Override
    protected void func_70088_a() {}

    @Override
    protected void func_70037_a(NBTTagCompound tag) {}

    @Override
    protected void func_70014_b(NBTTagCompound tag) {}
}
