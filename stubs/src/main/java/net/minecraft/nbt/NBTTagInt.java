/** Stand-in for Minecraft 1.7.10 NBT: a plain host class so the mod's code can build and run. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagInt extends NBTBase.NBTPrimitive {
    private final int data;

    public NBTTagInt(int data) { this.data = data; }

    @Override public byte func_74732_a() { return 3; }
    @Override public NBTBase func_74737_b() { return new NBTTagInt(data); }
    @Override Number number() { return data; }
    @Override void write(DataOutput out) throws IOException { out.writeInt(data); }
}
