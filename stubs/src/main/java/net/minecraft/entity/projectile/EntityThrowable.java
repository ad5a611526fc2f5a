/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.world.World;

/** A thrown entity: flies from the thrower's eyes along its look at 1.5 blocks a tick, falls 0.03, and impacts
 *  the first living entity (not the thrower in its first 5 ticks) or solid block on its path. */
public abstract class EntityThrowable extends Entity {
    private EntityLivingBase thrower;
    private int ticksInAir;

    public EntityThrowable(World world) {
        super(world);
        field_70130_N = field_70131_O = 0.25F;
    }

    public EntityThrowable(World world, EntityLivingBase thrower) {
        this(world);
        this.thrower = thrower;
        func_70012_b(thrower.field_70165_t, thrower.field_70163_u + thrower.func_70047_e() - 0.1D, thrower.field_70161_v, thrower.field_70177_z, thrower.field_70125_A);
        net.minecraft.util.Vec3 look = thrower.func_70040_Z();
        // There is no random spread, whereas vanilla adds a slight random deviation.
        field_70159_w = look.field_72450_a * 1.5D; field_70181_x = look.field_72448_b * 1.5D; field_70179_y = look.field_72449_c * 1.5D;
    }

    /** entityInit */
    @Override
    protected void func_70088_a() {}

    /** readEntityFromNBT */
    @Override
    public void func_70037_a(NBTTagCompound tag) {}

    /** writeEntityToNBT */
    @Override
    public void func_70014_b(NBTTagCompound tag) {}

    /** getThrower */
    public EntityLivingBase func_85052_h() { return thrower; }

    /** onImpact */
    protected abstract void func_70184_a(MovingObjectPosition hit);

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        ticksInAir++;
        for (int step = 1; step <= 8 && !field_70128_L; step++) {
            double x = field_70142_S + field_70159_w * step / 8.0D, y = field_70137_T + field_70181_x * step / 8.0D, z = field_70136_U + field_70179_y * step / 8.0D;
            func_70107_b(x, y, z);
            AxisAlignedBB here = AxisAlignedBB.func_72330_a(x - 0.125D, y, z - 0.125D, x + 0.125D, y + 0.25D, z + 0.125D).func_72314_b(0.3D, 0.3D, 0.3D);
            for (Object o : field_70170_p.func_72872_a(EntityLivingBase.class, here)) {
                if (o != thrower || ticksInAir >= 5) { func_70184_a(new MovingObjectPosition((Entity) o)); return; }
            }
            if (field_70170_p.func_147439_a((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)) != Blocks.field_150350_a) { func_70184_a(new MovingObjectPosition()); return; }
        }
        // The drag is the same in water, whereas vanilla uses 0.8 there.
        field_70159_w *= 0.99D; field_70181_x = field_70181_x * 0.99D - 0.03D; field_70179_y *= 0.99D;
    }
}
