/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraftforge.client;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.item.Item;

public class MinecraftForgeClient {
    private static final Map<Item, IItemRenderer> renderers = new IdentityHashMap<Item, IItemRenderer>();

    public static void registerItemRenderer(Item item, IItemRenderer renderer) { renderers.put(item, renderer); }

    /**
     * Unlike Forge, this is looked up by Item and never asks handleRenderType.
     */
    public static IItemRenderer getItemRenderer(Item item) { return renderers.get(item); }
}
