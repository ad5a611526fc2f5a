/** Stand-in for Minecraft 1.7.10 NBT: a plain host class so the mod's code can build and run. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagString extends NBTBase {
    private final String data;

    /**
     * Null becomes empty here; Minecraft throws.
     */
    public NBTTagString(String data) { this.data = data == null ? "" : data; }

    /** getString */
    public String func_150285_a_() { return data; }
    @Override public byte func_74732_a() { return 8; }
    @Override public NBTBase func_74737_b() { return new NBTTagString(data); }
    @Override void write(DataOutput out) throws IOException { out.writeUTF(data); }
    @Override public String toString() { return "\"" + data + "\""; }
}
