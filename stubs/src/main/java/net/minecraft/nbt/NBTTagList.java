/** Stand-in for Minecraft 1.7.10 NBT: a plain host class so the mod's code can build and run. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private final List<NBTBase> tags = new ArrayList<NBTBase>();
    private byte tagType = 0;

    /** appendTag */
    public void func_74742_a(NBTBase tag) {
        if (tag == null) return;
        if (tagType == 0) tagType = tag.func_74732_a();
        else if (tagType != tag.func_74732_a()) return;
        tags.add(tag);
    }

    /** getCompoundTagAt */
    public NBTTagCompound func_150305_b(int i) {
        NBTBase t = i >= 0 && i < tags.size() ? tags.get(i) : null;
        return t instanceof NBTTagCompound ? (NBTTagCompound) t : new NBTTagCompound();
    }

    /** getStringTagAt */
    public String func_150307_f(int i) {
        NBTBase t = i >= 0 && i < tags.size() ? tags.get(i) : null;
        return t instanceof NBTTagString ? ((NBTTagString) t).func_150285_a_() : "";
    }

    /** tagCount */
    public int func_74745_c() { return tags.size(); }

    /** getTagType */
    public int func_150303_d() { return tagType; }

    @Override public byte func_74732_a() { return 9; }

    @Override
    public NBTBase func_74737_b() {
        NBTTagList copy = new NBTTagList();
        for (NBTBase t : tags) copy.func_74742_a(t.func_74737_b());
        return copy;
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeByte(tagType);
        out.writeInt(tags.size());
        // Unlike Minecraft, which writes only each element's payload after the list's type byte
        // and count, this stub also writes a type byte before every element.
        for (NBTBase t : tags) { out.writeByte(t.func_74732_a()); t.write(out); }
    }

    @Override public String toString() { return tags.toString(); }
}
