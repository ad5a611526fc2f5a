/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.client;

import net.minecraft.client.Minecraft;

public class FMLClientHandler {
    private static final FMLClientHandler INSTANCE = new FMLClientHandler();

    public static FMLClientHandler instance() { return INSTANCE; }

    public Minecraft getClient() { return Minecraft.func_71410_x(); }
}
