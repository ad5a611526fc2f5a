/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.entity.player;

import net.minecraft.item.ItemStack;

public class InventoryPlayer {
    public ItemStack[] field_70462_a = new ItemStack[36];
    public ItemStack[] field_70460_b = new ItemStack[4];
    public int field_70461_c;
    public EntityPlayer field_70458_d;

    public InventoryPlayer(EntityPlayer player) { this.field_70458_d = player; }

    /** getCurrentItem */
    public ItemStack func_70448_g() { return field_70461_c >= 0 && field_70461_c < 9 ? field_70462_a[field_70461_c] : null; }

    /** markDirty */
    public void func_70296_d() {}
}
