/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.entity;

import net.minecraft.entity.ai.attributes.IAttribute;

public class SharedMonsterAttributes {
    public static final IAttribute field_111267_a = named("generic.maxHealth");
    public static final IAttribute field_111263_d = named("generic.movementSpeed");
    public static final IAttribute field_111264_e = named("generic.attackDamage");

    private static IAttribute named(final String name) {
        return new IAttribute() { public String func_111108_a() { return name; } };
    }
}
