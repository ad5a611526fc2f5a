/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public class Slot {
    private ItemStack stack;

    /** getStack */
    public ItemStack func_75211_c() { return stack; }
    /** putStack */
    public void func_75215_d(ItemStack value) { stack = value; }
}
