/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

/** The crafting table: slot 0 is the result, slots 1-9 the grid. */
public class ContainerWorkbench extends Container {
    public final InventoryCrafting field_75162_e = new InventoryCrafting(9);

    public ContainerWorkbench() {
        for (int i = 0; i < 10; i++) func_75146_a(new Slot());
    }

    /** Host: puts a stack in grid slot 0-8. */
    public void setGrid(int slot, ItemStack stack) {
        field_75162_e.func_70299_a(slot, stack);
        // Unlike Minecraft, no crafting result follows.
        func_75139_a(slot + 1).func_75215_d(stack);
    }
}
