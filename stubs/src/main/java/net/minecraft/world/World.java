/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.chunk.IChunkProvider;

public abstract class World {
    public final boolean field_72995_K;
    public final WorldProvider field_73011_w = new WorldProvider();
    /**
     * This stub seeds its Random with a fixed 0, so every run draws the same numbers; Minecraft's
     * World does not seed it with a fixed value.
     */
    public Random field_73012_v = new Random(0L);
    public final List field_72996_f = new ArrayList();
    public final List field_73010_i = new ArrayList();
    private final Map<Long, Block> blocks = new HashMap<Long, Block>();
    private final Map<Long, Integer> metas = new HashMap<Long, Integer>();
    private long totalTime;
    public final List<String> sounds = new ArrayList<String>();

    protected World(boolean remote) { this.field_72995_K = remote; }

    private static long key(int x, int y, int z) { return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF); }

    /** getBlock */
    public Block func_147439_a(int x, int y, int z) {
        Block b = blocks.get(key(x, y, z));
        return b == null ? Blocks.field_150350_a : b;
    }

    /** getBlockMetadata */
    public int func_72805_g(int x, int y, int z) {
        Integer m = metas.get(key(x, y, z));
        return m == null ? 0 : m.intValue();
    }

    /** setBlock(x, y, z, block, meta, flags) */
    public boolean func_147465_d(int x, int y, int z, Block block, int meta, int flags) {
        if (y < 0 || y >= func_72800_K()) return false;
        long k = key(x, y, z);
        if (block == null || block == Blocks.field_150350_a) { blocks.remove(k); metas.remove(k); }
        else { blocks.put(k, block); metas.put(k, meta); }
        return true;
    }

    /** getHeight */
    public int func_72800_K() { return 256; }

    /** getChunkProvider: every chunk is loaded. */
    public IChunkProvider func_72863_F() {
        return new IChunkProvider() { public boolean func_73149_a(int cx, int cz) { return true; } };
    }

    /** getTotalWorldTime */
    public long func_82737_E() { return totalTime; }

    /** spawnEntityInWorld */
    public boolean func_72838_d(Entity entity) {
        // This stub always adds the entity and returns true, while Minecraft first checks that the
        // entity's chunk is loaded and posts a join event that can cancel the spawn.
        entity.field_70170_p = this;
        field_72996_f.add(entity);
        if (entity instanceof EntityPlayer) field_73010_i.add(entity);
        return true;
    }

    /** removeEntity */
    public void func_72900_e(Entity entity) { entity.func_70106_y(); }

    /** getEntityByID */
    public Entity func_73045_a(int id) {
        for (Object o : field_72996_f) if (((Entity) o).func_145782_y() == id) return (Entity) o;
        return null;
    }

    /** getEntitiesWithinAABB */
    public List func_72872_a(Class type, AxisAlignedBB box) {
        List out = new ArrayList();
        for (Object o : field_72996_f) {
            Entity e = (Entity) o;
            if (!e.field_70128_L && type.isInstance(e) && box.func_72326_a(e.field_70121_D)) out.add(e);
        }
        return out;
    }

    /** playSoundAtEntity */
    public void func_72956_a(Entity entity, String sound, float volume, float pitch) { sounds.add(sound); }

    /** playSoundEffect */
    public void func_72908_a(double x, double y, double z, String sound, float volume, float pitch) { sounds.add(sound); }

    /** Host: one world tick: time moves on, entities update, the dead leave. */
    public void tick() {
        totalTime++;
        for (Object o : new ArrayList(field_72996_f)) {
            Entity e = (Entity) o;
            if (!e.field_70128_L) e.func_70071_h_();
        }
        for (Object o : new ArrayList(field_72996_f)) {
            Entity e = (Entity) o;
            if (e.field_70128_L && !(e instanceof EntityPlayer)) field_72996_f.remove(e);
        }
    }
}
