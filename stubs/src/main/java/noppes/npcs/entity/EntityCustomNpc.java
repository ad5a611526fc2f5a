/** Stand-in for CustomNPCs' EntityCustomNpc: a plain living NPC that walks to its attack target and hits it with its melee strength. */
package noppes.npcs.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.world.World;

/**
 * Unlike CustomNPCs' AI-driven NPC, this stub slides at most 0.3 blocks a tick straight at its
 * target, stops 2 blocks off, then hits every meleeSpeed ticks.
 */
public class EntityCustomNpc extends EntityLiving {
    public String name = "";
    public float meleeStrength = 5.0F, combatRegen, meleeResistance = 1.0F;
    public int meleeSpeed = 20;
    public final Map<String, Object> tempData = new HashMap<String, Object>();

    public EntityCustomNpc(World world) { super(world); }

    @Override
    public String func_70005_c_() { return name; }

    public void setMaxHealth(float value) { func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(value); }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        EntityLivingBase target = func_70638_az();
        if (target == null || target.field_70128_L || field_70128_L) return;
        double d = Math.sqrt(func_70068_e(target));
        if (d > 2.0D) {
            double step = Math.min(0.3D, d - 2.0D) / d;
            func_70107_b(field_70165_t + (target.field_70165_t - field_70165_t) * step, field_70163_u, field_70161_v + (target.field_70161_v - field_70161_v) * step);
        } else if (field_70173_aa % Math.max(1, meleeSpeed) == 0) {
            target.func_70097_a(new EntityDamageSource("mob", this), meleeStrength);
        }
    }
}
