/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.item;

public class ItemSword extends Item {
    private final float damage;

    public ItemSword(Item.ToolMaterial material) {
        func_77625_d(1);
        func_77656_e(material.func_77997_a());
        damage = 4.0F + material.func_78000_c();
    }

    /** func_150931_i: the sword's damage */
    public float func_150931_i() { return damage; }
}
