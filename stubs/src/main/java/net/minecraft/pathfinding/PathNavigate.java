/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.pathfinding;

public class PathNavigate {
    private boolean moving;

    /** Host: the entity it was last sent after. */
    public net.minecraft.entity.Entity target;

    /** tryMoveToEntityLiving */
    public boolean func_75497_a(net.minecraft.entity.Entity entity, double speed) { target = entity; moving = entity != null; return moving; }

    /** clearPathEntity */
    public void func_75499_g() { moving = false; target = null; }

    /** noPath */
    public boolean func_75500_f() { return !moving; }
}
