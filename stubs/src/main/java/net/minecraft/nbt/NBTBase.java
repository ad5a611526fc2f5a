/** Stand-in for Minecraft 1.7.10 NBT: a plain host class so the mod's code can build and run. */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase {
    /** getId */
    public abstract byte func_74732_a();
    /** copy */
    public abstract NBTBase func_74737_b();
    abstract void write(DataOutput out) throws IOException;

    static NBTBase read(byte id, DataInput in) throws IOException {
        switch (id) {
            case 1: return new NBTTagByte(in.readByte());
            case 2: return new NBTTagShort(in.readShort());
            case 3: return new NBTTagInt(in.readInt());
            case 4: return new NBTTagLong(in.readLong());
            case 5: return new NBTTagFloat(in.readFloat());
            case 6: return new NBTTagDouble(in.readDouble());
            case 8: return new NBTTagString(in.readUTF());
            case 9: {
                NBTTagList list = new NBTTagList();
                in.readByte();
                int n = in.readInt();
                // Each element is read after its own id byte; Minecraft reads every element by the
                // list's one type byte.
                for (int i = 0; i < n; i++) list.func_74742_a(read(in.readByte(), in));
                return list;
            }
            case 10: {
                NBTTagCompound tag = new NBTTagCompound();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String key = in.readUTF();
                    tag.func_74782_a(key, read(t, in));
                }
                return tag;
            }
            // Byte and int arrays (7, 11) throw here; Minecraft reads them.
            default: throw new IOException("Unknown NBT id " + id);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    public static abstract class NBTPrimitive extends NBTBase {
        abstract Number number();
        public long func_150291_c() { return number().longValue(); }
        public int func_150287_d() { return number().intValue(); }
        public short func_150289_e() { return number().shortValue(); }
        public byte func_150290_f() { return number().byteValue(); }
        public double func_150286_g() { return number().doubleValue(); }
        public float func_150288_h() { return number().floatValue(); }
        @Override public String toString() { return String.valueOf(number()); }
    }
}
