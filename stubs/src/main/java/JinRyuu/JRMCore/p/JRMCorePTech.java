/** Stand-in for JRMCore's tech slot packet: carries one slot's tech string to the client's tech cache. */
package JinRyuu.JRMCore.p;

import JinRyuu.JRMCore.JRMCoreH;
import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import io.netty.buffer.ByteBuf;

public class JRMCorePTech implements IMessage {
    byte slot;
    String tech;

    public JRMCorePTech() {}

    public JRMCorePTech(byte slot, String tech) { this.slot = slot; this.tech = tech; }

    public void toBytes(ByteBuf buf) { buf.writeByte(slot); ByteBufUtils.writeUTF8String(buf, tech); }

    public void fromBytes(ByteBuf buf) { slot = buf.readByte(); tech = ByteBufUtils.readUTF8String(buf); }

    /** Client side: the slot's tech string goes into the tech cache. */
    void handleClient() { JRMCoreH.techCache[slot] = tech.length() == 0 ? null : tech.split(";", -1); }
}
