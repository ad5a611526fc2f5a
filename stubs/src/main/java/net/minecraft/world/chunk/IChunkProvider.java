/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.world.chunk;

public interface IChunkProvider {
    /** chunkExists */
    boolean func_73149_a(int chunkX, int chunkZ);
}
