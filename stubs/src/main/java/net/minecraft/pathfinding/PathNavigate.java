/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.pathfinding;

import net.minecraft.entity.Entity;

/**
 * Any non-null entity succeeds and no path is sought, unlike Minecraft.
 */
public class PathNavigate {
    /** The entity it was last sent after. */
    public Entity target;

    /** tryMoveToEntityLiving */
    public boolean func_75497_a(Entity entity, double speed) { target = entity; return entity != null; }
}
