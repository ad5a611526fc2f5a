/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.util;

import net.minecraft.entity.Entity;

public class EntityDamageSourceIndirect extends EntityDamageSource {
    private final Entity indirect;

    public EntityDamageSourceIndirect(String type, Entity direct, Entity owner) { super(type, direct); this.indirect = owner; }

    @Override public Entity func_76364_f() { return field_76386_o; }
    @Override public Entity func_76346_g() { return indirect; }
}
