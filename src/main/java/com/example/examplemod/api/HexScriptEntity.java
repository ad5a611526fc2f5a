/*
 * Turns script arguments into Minecraft entities by trying a direct cast before the CustomNPC
 * bridge's unwrap, and finds the living entity an owner is aiming at.
 */
package com.example.examplemod.api;

import com.example.examplemod.server.CustomNpcPlayerAnimationBridge;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.Vec3;

/**
 * Turns the entity objects scripts pass in (Minecraft entities or CustomNPC script wrappers) into Minecraft entities.
 */
public final class HexScriptEntity {
    private HexScriptEntity(){}

    public static Entity entity(Object obj){
        if(obj instanceof Entity) return (Entity)obj;
        // Anything that is neither an entity nor something the bridge unwraps to one yields null.
        Object raw = CustomNpcPlayerAnimationBridge.unwrapEntity(obj);
        return raw instanceof Entity ? (Entity)raw : null;
    }

    public static EntityLivingBase living(Object obj){
        Entity e = entity(obj);
        return e instanceof EntityLivingBase ? (EntityLivingBase)e : null;
    }

    /** The nearest living entity within range along the owner's look direction, or null. */
    public static EntityLivingBase findLookTarget(EntityLivingBase owner, double range){
        if(owner == null || owner.field_70170_p == null) return null;
        Vec3 look = owner.func_70040_Z();
        // The ray starts at eye height, and the look vector is unit length, so the along value
        // below is a distance in blocks.
        double ex = owner.field_70165_t, ey = owner.field_70163_u + owner.func_70047_e(), ez = owner.field_70161_v;
        List list = owner.field_70170_p.func_72872_a(EntityLivingBase.class, owner.field_70121_D.func_72314_b(range, range, range));
        EntityLivingBase best = null;
        double bestDist = range;
        for(int i=0;i<list.size();i++){
            EntityLivingBase e = (EntityLivingBase)list.get(i);
            if(e == owner || e.field_70128_L) continue;
            double dx = e.field_70165_t - ex, dy = e.field_70163_u + e.field_70131_O * 0.5D - ey, dz = e.field_70161_v - ez;
            double along = dx * look.field_72450_a + dy * look.field_72448_b + dz * look.field_72449_c;
            // Entities behind the eye (along of 0 or less), or no nearer than the best so far, are
            // skipped, so the nearest hit along the ray wins.
            if(along <= 0.0D || along > bestDist) continue;
            double offX = dx - look.field_72450_a * along, offY = dy - look.field_72448_b * along, offZ = dz - look.field_72449_c * along;
            // The hit radius is half the larger of width and height, plus 0.5, so a 0.6 by 1.8
            // entity gets 1.4; it is compared squared against the entity's squared distance from
            // the ray.
            double reach = Math.max(e.field_70130_N, e.field_70131_O) * 0.5D + 0.5D;
            if(offX * offX + offY * offY + offZ * offZ > reach * reach) continue;
            best = e;
            bestDist = along;
        }
        return best;
    }
}
