/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

public class NetworkRegistry {
    public static final NetworkRegistry INSTANCE = new NetworkRegistry();

    public SimpleNetworkWrapper newSimpleChannel(String name) { return new SimpleNetworkWrapper(name); }

    public static class TargetPoint {
        public final double x, y, z, range;
        public final int dimension;

        public TargetPoint(int dimension, double x, double y, double z, double range) {
            this.dimension = dimension; this.x = x; this.y = y; this.z = z; this.range = range;
        }
    }
}
