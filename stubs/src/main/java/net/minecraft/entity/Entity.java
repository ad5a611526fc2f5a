/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.entity;

import java.util.Random;
import java.util.UUID;

import net.minecraft.init.Blocks;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public abstract class Entity {
    private static int nextEntityId = 1;

    public World field_70170_p;
    public double field_70165_t, field_70163_u, field_70161_v;
    public double field_70169_q, field_70167_r, field_70166_s;
    public double field_70142_S, field_70137_T, field_70136_U;
    public double field_70159_w, field_70181_x, field_70179_y;
    public float field_70177_z, field_70125_A, field_70126_B, field_70127_C;
    public float field_70130_N = 0.6F, field_70131_O = 1.8F;
    public float field_70143_R;
    public boolean field_70122_E, field_70128_L, field_70133_I, field_70160_al;
    public int field_70173_aa, field_71093_bK;
    public final AxisAlignedBB field_70121_D = AxisAlignedBB.func_72330_a(0, 0, 0, 0, 0, 0);
    protected Random field_70146_Z = new Random();
    private final int entityId = nextEntityId++;
    private final UUID uuid = UUID.randomUUID();
    private NBTTagCompound customEntityData;
    private boolean sprinting;

    public Entity(World world) {
        this.field_70170_p = world;
    }

    /** entityInit */
    protected abstract void func_70088_a();

    /** readEntityFromNBT */
    protected abstract void func_70037_a(NBTTagCompound tag);

    /** writeEntityToNBT */
    protected abstract void func_70014_b(NBTTagCompound tag);

    /** getEntityId */
    public int func_145782_y() { return entityId; }

    /** getCommandSenderName */
    public String func_70005_c_() { return getClass().getSimpleName(); }

    /** getUniqueID */
    public UUID func_110124_au() { return uuid; }

    /** Forge: the entity's own persistent data. */
    public NBTTagCompound getEntityData() {
        if (customEntityData == null) customEntityData = new NBTTagCompound();
        return customEntityData;
    }

    /** setPosition */
    public void func_70107_b(double x, double y, double z) {
        field_70165_t = x; field_70163_u = y; field_70161_v = z;
        float w = field_70130_N / 2.0F;
        field_70121_D.func_72324_b(x - w, y, z - w, x + w, y + field_70131_O, z + w);
    }

    /** setLocationAndAngles */
    public void func_70012_b(double x, double y, double z, float yaw, float pitch) {
        field_70169_q = field_70142_S = x; field_70167_r = field_70137_T = y; field_70166_s = field_70136_U = z;
        field_70177_z = yaw; field_70125_A = pitch;
        func_70107_b(x, y, z);
    }

    /** setDead */
    public void func_70106_y() { field_70128_L = true; }

    /** onUpdate: one tick. */
    public void func_70071_h_() {
        // Only the previous position, previous angles and the tick count are kept; the client also
        // handles water, fire, portals and the void here.
        field_70169_q = field_70142_S = field_70165_t;
        field_70167_r = field_70137_T = field_70163_u;
        field_70166_s = field_70136_U = field_70161_v;
        field_70126_B = field_70177_z; field_70127_C = field_70125_A;
        field_70173_aa++;
    }

    /** attackEntityFrom */
    public boolean func_70097_a(DamageSource source, float amount) { return false; }

    /** getDistanceSqToEntity */
    public double func_70068_e(Entity other) {
        double dx = field_70165_t - other.field_70165_t, dy = field_70163_u - other.field_70163_u, dz = field_70161_v - other.field_70161_v;
        return dx * dx + dy * dy + dz * dz;
    }

    /** isInWater: a water block meets the entity's box, less 0.4 at its top and bottom (as handleWaterMovement looks). */
    public boolean func_70090_H() {
        // The client's isInWater returns a flag its tick sets from block material and fluid level,
        // not from one block type.
        AxisAlignedBB box = field_70121_D;
        for (int x = (int) Math.floor(box.field_72340_a); x < box.field_72336_d; x++)
            for (int y = (int) Math.floor(box.field_72338_b + 0.4D); y < box.field_72337_e - 0.4D; y++)
                for (int z = (int) Math.floor(box.field_72339_c); z < box.field_72334_f; z++)
                    if (field_70170_p.func_147439_a(x, y, z) == Blocks.field_150355_j) return true;
        return false;
    }

    /** isSprinting */
    public boolean func_70051_ag() { return sprinting; }

    /** setSprinting */
    public void func_70031_b(boolean value) { sprinting = value; }

    /** getEyeHeight */
    public float func_70047_e() { return field_70131_O * 0.85F; }

    /** getLookVec */
    public Vec3 func_70040_Z() {
        double yaw = Math.toRadians(-field_70177_z) - Math.PI, pitch = Math.toRadians(-field_70125_A);
        double c = -Math.cos(pitch);
        return Vec3.func_72443_a(Math.sin(yaw) * c, Math.sin(pitch), Math.cos(yaw) * c);
    }

    /** writeToNBT */
    public void func_70109_d(NBTTagCompound tag) {
        // Writes PosX, PosY, PosZ and an always-present ForgeData and skips writeEntityToNBT; the
        // client writes a Pos list, motion, rotation, UUID and more, then calls it.
        tag.func_74780_a("PosX", field_70165_t);
        tag.func_74780_a("PosY", field_70163_u);
        tag.func_74780_a("PosZ", field_70161_v);
        tag.func_74782_a("ForgeData", getEntityData().func_74737_b());
    }

    @Override
    public String toString() { return func_70005_c_() + "#" + entityId; }
}
