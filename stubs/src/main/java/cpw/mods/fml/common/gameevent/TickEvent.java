/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common.gameevent;

import cpw.mods.fml.common.eventhandler.Event;
import cpw.mods.fml.relauncher.Side;
import net.minecraft.entity.player.EntityPlayer;

public class TickEvent extends Event {
    public enum Phase { START, END }

    public final Side side;
    public final Phase phase;

    public TickEvent(Side side, Phase phase) { this.side = side; this.phase = phase; }

    public static class ServerTickEvent extends TickEvent {
        public ServerTickEvent(Phase phase) { super(Side.SERVER, phase); }
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) { super(Side.CLIENT, phase); }
    }

    public static class PlayerTickEvent extends TickEvent {
        public final EntityPlayer player;
        /**
         * Side is always SERVER here; FML picks SERVER only for an EntityPlayerMP, CLIENT
         * otherwise.
         */
        public PlayerTickEvent(Phase phase, EntityPlayer player) { super(Side.SERVER, phase); this.player = player; }
    }
}
