/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common.network;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.NBTTagCompound;

public class ByteBufUtils {
    public static void writeUTF8String(ByteBuf to, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        // The length goes as a four-byte int here; FML writes a varint and rejects strings over
        // its size limit.
        to.writeInt(bytes.length);
        to.writeBytes(bytes);
    }

    public static String readUTF8String(ByteBuf from) {
        byte[] bytes = new byte[from.readInt()];
        from.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static void writeTag(ByteBuf to, NBTTagCompound tag) {
        to.writeBoolean(tag != null);
        if (tag == null) return;
        try { tag.writeTo(new ByteBufOutputStream(to)); } catch (IOException e) { throw new RuntimeException(e); }
    }

    public static NBTTagCompound readTag(ByteBuf from) {
        if (!from.readBoolean()) return null;
        try { return NBTTagCompound.readFrom(new ByteBufInputStream(from)); } catch (IOException e) { throw new RuntimeException(e); }
    }
}
