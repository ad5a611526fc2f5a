/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.util;

import net.minecraft.entity.Entity;

/** What a thrown entity hit: an entity, or else the block at its position. */
public class MovingObjectPosition {
    /** entityHit */
    public Entity field_72308_g;

    public MovingObjectPosition(Entity entity) { this.field_72308_g = entity; }

    public MovingObjectPosition() {}
}
