/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.entity.ai.attributes;

public interface IAttributeInstance {
    /** getAttributeValue */
    double func_111126_e();
    /** setBaseValue */
    void func_111128_a(double value);
}
