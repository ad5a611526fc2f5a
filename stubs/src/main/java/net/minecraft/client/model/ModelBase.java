/** Stand-in for the Minecraft 1.7.10 client: no pixels; draw calls are taken so the mod's render code can run. */
package net.minecraft.client.model;

import net.minecraft.entity.Entity;

public abstract class ModelBase {
    public int field_78090_t = 64, field_78089_u = 32;

    /** render */
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float age, float yaw, float pitch, float scale) {}

    /** setRotationAngles */
    public void func_78087_a(float limbSwing, float limbSwingAmount, float age, float yaw, float pitch, float scale, Entity entity) {}
}
