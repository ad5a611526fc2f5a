/*
 * A server-ticked projectile that either orbits its owner or flies toward a target. It hits the
 * first living entity it touches with a Hex skill damage source, then dies. A static map keyed by
 * owner id tracks one dragon per owner. bindActiveOwner overwrites the entry without removing the
 * old dragon, so killActiveForOwner must come before it. Owner, target and settings live only in
 * fields, so a reloaded dragon has no owner and removes itself on its next tick.
 */
package com.example.examplemod.entity;

import com.example.examplemod.server.HexSkillDamageSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

/**
 * The Dragon Fist dragon: mode 0 flies from its owner at the target (or along its direction) and strikes the
 * first living thing it reaches; mode 1 is a visual that circles its owner for its life.
 * One attack dragon per owner is active at a time.
 */
public class EntityHexDragon extends Entity {
    /**
     * Keyed by owner entity id; entries leave through killActiveForOwner or setDead.
     */
    private static final Map<Integer, EntityHexDragon> ACTIVE = new HashMap<Integer, EntityHexDragon>();
    /**
     * Blocks moved per tick along the unit direction, e.g. about 96 blocks over the default
     * 60-tick life.
     */
    private static final double SPEED = 1.6D;

    private EntityLivingBase owner;
    private EntityLivingBase target;
    /**
     * 1 orbits the owner; any other value attacks.
     */
    private byte mode;
    /**
     * Used only to name the variant in the damage source.
     */
    private byte attackMethod;
    private float damage;
    private boolean ownerDragonForm;
    /**
     * Only dirZ has the initializer, so with no target and no setDirection call the dragon flies
     * along +Z.
     */
    private float dirX, dirY, dirZ = 1.0F;
    /**
     * Ticks the dragon may live, compared with ticksExisted on each update.
     */
    private int life = 60;
    private float scale = 1.0F;

    public EntityHexDragon(World world) {
        super(world);
        // The size is 1.5 by 1.5; hit detection grows this box by 0.5 on each side.
        this.field_70130_N = 1.5F;
        this.field_70131_O = 1.5F;
    }

    public EntityHexDragon(World world, EntityLivingBase owner, EntityLivingBase target, byte mode) {
        this(world);
        this.owner = owner;
        this.target = target;
        this.mode = mode;
        if (owner != null) {
            // Spawns at three quarters of the owner's eye height, facing the owner's yaw and
            // pitch.
            func_70012_b(owner.field_70165_t, owner.field_70163_u + owner.func_70047_e() * 0.75D, owner.field_70161_v, owner.field_70177_z, owner.field_70125_A);
        }
    }

    /**
     * Removes the entry before setDead, so the old dragon's own cleanup finds nothing left to
     * remove.
     */
    public static void killActiveForOwner(EntityLivingBase owner) {
        if (owner == null) return;
        EntityHexDragon old = ACTIVE.remove(owner.func_145782_y());
        if (old != null) old.func_70106_y();
    }

    /**
     * Overwrites any earlier entry; the earlier dragon is not removed here.
     */
    public void bindActiveOwner() {
        if (owner != null) ACTIVE.put(owner.func_145782_y(), this);
    }

    public void setAttackMethod(byte attackMethod) { this.attackMethod = attackMethod; }
    public void setDamage(float damage) { this.damage = damage; }
    public void setOwnerDragonFormEnabled(boolean enabled) { this.ownerDragonForm = enabled; }
    public void setLife(int life) { this.life = life; }
    public void setScale(float scale) { this.scale = scale; }

    /**
     * Normalises to length 1, e.g. (3, 0, 4) becomes (0.6, 0, 0.8); a zero vector keeps the
     * previous direction.
     */
    public void setDirection(float x, float y, float z) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len <= 0.0D) return;
        dirX = (float) (x / len); dirY = (float) (y / len); dirZ = (float) (z / len);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        // The client copy runs only the base tick; movement and hits happen on the server.
        if (field_70170_p == null || field_70170_p.field_72995_K) return;
        // A missing or dead owner, or an exceeded life, ends the dragon; with a life of 60 it
        // still acts on tick 60.
        if (owner == null || owner.field_70128_L || field_70173_aa > life) {
            func_70106_y();
            return;
        }
        if (mode == 1) {
            // The angle grows 0.2 rad per tick, so one circle of radius 2, 1.5 above the owner's
            // feet, takes about 31 ticks.
            double angle = field_70173_aa * 0.2D;
            func_70107_b(owner.field_70165_t + Math.cos(angle) * 2.0D, owner.field_70163_u + 1.5D, owner.field_70161_v + Math.sin(angle) * 2.0D);
            return;
        }
        // Aims at the target's vertical midpoint each tick while it lives; after the target dies,
        // the last direction is kept.
        if (target != null && !target.field_70128_L) setDirection((float) (target.field_70165_t - field_70165_t),
                (float) (target.field_70163_u + target.field_70131_O * 0.5D - field_70163_u), (float) (target.field_70161_v - field_70161_v));
        func_70107_b(field_70165_t + dirX * SPEED, field_70163_u + dirY * SPEED, field_70161_v + dirZ * SPEED);
        // In owner dragon form, the owner is moved to the dragon's position each tick.
        if (ownerDragonForm) owner.func_70107_b(field_70165_t, field_70163_u, field_70161_v);

        // Any living entity other than the owner counts, not just the target; only the first in
        // the list is hit.
        List hits = field_70170_p.func_72872_a(EntityLivingBase.class, field_70121_D.func_72314_b(0.5D, 0.5D, 0.5D));
        for (Object o : hits) {
            EntityLivingBase hit = (EntityLivingBase) o;
            if (hit == owner) continue;
            hit.func_70097_a(new HexSkillDamageSource("hexdragonfist", owner, "Dragon Fist", methodName(attackMethod)), damage);
            func_70106_y();
            return;
        }
    }

    @Override
    protected void func_70088_a() {}

    /**
     * Nothing is saved or loaded.
     */
    @Override
    protected void func_70037_a(NBTTagCompound tag) {}

    @Override
    protected void func_70014_b(NBTTagCompound tag) {}

    @Override
    public void func_70106_y() {
        // The entry is cleared only if it still refers to this dragon, so a newer dragon bound for
        // the same owner stays tracked.
        super.func_70106_y();
        if (owner != null && ACTIVE.get(owner.func_145782_y()) == this) ACTIVE.remove(owner.func_145782_y());
    }

    /**
     * 1 Rush, 2 Loop, 3 Blast; anything else gives an empty variant name.
     */
    private static String methodName(byte method) {
        if (method == 1) return "Rush";
        if (method == 2) return "Loop";
        if (method == 3) return "Blast";
        return "";
    }
}
