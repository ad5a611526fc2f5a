/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

public class WorldServer extends World {
    public final List<String> particles = new ArrayList<String>();

    public WorldServer() { super(false); }

    /** func_147487_a: spawns particles for the players near by. */
    public void func_147487_a(String name, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Only records the name and count here; nothing is sent to players, and position and
        // spread are ignored.
        particles.add(name + " x" + count);
    }
}
