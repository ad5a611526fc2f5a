/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public class InventoryCrafting {
    private final ItemStack[] stacks;

    public InventoryCrafting(int size) { stacks = new ItemStack[size]; }

    /** getStackInSlot */
    public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < stacks.length ? stacks[slot] : null; }
    /** getSizeInventory */
    public int func_70302_i_() { return stacks.length; }
    /** setInventorySlotContents */
    public void func_70299_a(int slot, ItemStack stack) { stacks[slot] = stack; }
}
