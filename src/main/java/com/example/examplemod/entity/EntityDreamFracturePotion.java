/*
 * On impact on the server, marks each living entity near the break point except the thrower, then
 * removes the potion.
 */
package com.example.examplemod.entity;

import com.example.examplemod.server.DreamFracturePotionHandler;

import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.projectile.EntityThrowable;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.world.World;

/** A thrown Dream Fracture potion: where it breaks, it marks the living entities within the potion radius. */
public class EntityDreamFracturePotion extends EntityThrowable {
    public EntityDreamFracturePotion(World world) {
        super(world);
    }

    public EntityDreamFracturePotion(World world, EntityLivingBase thrower) {
        super(world, thrower);
    }

    @Override
    protected void func_70184_a(MovingObjectPosition hit) {
        // Only the server applies marks and removes the projectile.
        if (field_70170_p.field_72995_K) return;
        double r = DreamFracturePotionHandler.POTION_RADIUS_BLOCKS;
        EntityLivingBase thrower = func_85052_h();
        // The box grows by r sideways and r/2 vertically; the squared-distance test below keeps
        // only entities within r of the potion, comparing squares to skip a square root.
        List<?> near = field_70170_p.func_72872_a(EntityLivingBase.class, field_70121_D.func_72314_b(r, r / 2.0D, r));
        for (Object o : near) {
            EntityLivingBase target = (EntityLivingBase) o;
            // The thrower is never marked; if it is null, every entity in range is marked.
            if (target != thrower && target.func_70068_e(this) <= r * r) DreamFracturePotionHandler.applyDreamFractureMark(target, thrower);
        }
        // The potion is removed after one impact, whatever it hit.
        func_70106_y();
    }
}
