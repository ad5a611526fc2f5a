/** Stand-in for JRMCore's packet dispatcher: sends a JRMCore packet to a player's client in the same process. */
package JinRyuu.JRMCore.p;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.entity.player.EntityPlayerMP;

public class PD {
    public static void sendTo(IMessage message, EntityPlayerMP player) {
        ByteBuf buf = Unpooled.buffer();
        message.toBytes(buf);
        if (message instanceof JRMCorePTech) {
            JRMCorePTech received = new JRMCorePTech();
            received.fromBytes(buf);
            received.handleClient();
        }
    }
}
