/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.entity;

import net.minecraft.pathfinding.PathNavigate;
import net.minecraft.world.World;

public abstract class EntityLiving extends EntityLivingBase {
    private EntityLivingBase attackTarget;
    private final PathNavigate navigator = new PathNavigate();

    public EntityLiving(World world) { super(world); }

    /** getAttackTarget */
    public EntityLivingBase func_70638_az() { return attackTarget; }

    /** setAttackTarget */
    public void func_70624_b(EntityLivingBase target) { attackTarget = target; }

    /** setRevengeTarget */
    public void func_70604_c(EntityLivingBase target) { attackTarget = target; }

    /** getNavigator */
    public PathNavigate func_70661_as() { return navigator; }
}
