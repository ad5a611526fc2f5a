/** Stand-in for Minecraft 1.7.10: a plain mob the host console spawns, so the mod's combat code has a target. */
package net.minecraft.entity.monster;

import net.minecraft.entity.EntityLiving;
import net.minecraft.world.World;

public class EntityZombie extends EntityLiving {
    public EntityZombie(World world) {
        super(world);
        this.field_70130_N = 0.6F;
        this.field_70131_O = 1.95F;
    }

    @Override
    public String func_70005_c_() { return "Zombie"; }
}
