/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.relauncher.Side;
import net.minecraft.server.MinecraftServer;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final EventBus bus = new EventBus();
    private Side effectiveSide = Side.SERVER;

    public static FMLCommonHandler instance() { return INSTANCE; }

    public EventBus bus() { return bus; }

    public MinecraftServer getMinecraftServerInstance() { return MinecraftServer.func_71276_C(); }

    /**
     * This returns a field that is SERVER until set, unlike FML, which decides from the current
     * thread.
     */
    public Side getEffectiveSide() { return effectiveSide; }

    /** Host: the side the running code stands on (the client handlers of in-process packets run on CLIENT). */
    public void setEffectiveSide(Side side) { effectiveSide = side; }
}
