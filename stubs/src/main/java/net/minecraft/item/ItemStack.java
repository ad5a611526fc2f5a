/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.item;

import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {
    public int field_77994_a;
    private final Item item;
    private int damage;
    private NBTTagCompound tag;

    public ItemStack(Item item) { this(item, 1, 0); }
    public ItemStack(Item item, int size) { this(item, size, 0); }
    /**
     * A negative damage is kept, whereas Minecraft's constructor raises it to 0.
     */
    public ItemStack(Item item, int size, int damage) { this.item = item; this.field_77994_a = size; this.damage = damage; }

    /** getItem */
    public Item func_77973_b() { return item; }
    /** getItemDamage */
    public int func_77960_j() { return damage; }
    /** hasTagCompound */
    public boolean func_77942_o() { return tag != null; }
    /** getTagCompound */
    public NBTTagCompound func_77978_p() { return tag; }
    /** setTagCompound */
    public void func_77982_d(NBTTagCompound value) { tag = value; }

    /** copy */
    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(item, field_77994_a, damage);
        if (tag != null) copy.tag = (NBTTagCompound) tag.func_74737_b();
        return copy;
    }

    /** getDisplayName: the custom name under display.Name, else the item's name */
    public String func_82833_r() {
        if (func_82837_s()) return tag.func_74775_l("display").func_74779_i("Name");
        return item.func_77653_i(this);
    }

    /** hasDisplayName */
    public boolean func_82837_s() { return tag != null && tag.func_74775_l("display").func_150297_b("Name", 8); }

    @Override public String toString() { return field_77994_a + "x" + item.func_77658_a() + "@" + damage; }
}
