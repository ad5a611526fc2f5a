/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common.registry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.crafting.IRecipe;

public class GameRegistry {
    /** Host: the recipes added, in order (CraftingManager's list). */
    public static final List<IRecipe> recipes = new ArrayList<IRecipe>();

    public static void addRecipe(IRecipe recipe) { recipes.add(recipe); }

    public static void registerItem(Item item, String name) {
        Item.field_150901_e.register(cpw.mods.fml.common.Loader.activeModId() + ":" + name, item);
    }

    /**
     * No ItemBlock is registered here, unlike FML's registerBlock.
     */
    public static void registerBlock(Block block, String name) {
        Block.field_149771_c.register(cpw.mods.fml.common.Loader.activeModId() + ":" + name, block);
    }
}
