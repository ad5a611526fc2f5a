/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.entity.ai.attributes;

public interface IAttribute {
    /** getAttributeUnlocalizedName */
    String func_111108_a();
}
