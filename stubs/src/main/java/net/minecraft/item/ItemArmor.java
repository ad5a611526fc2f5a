/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.item;

public class ItemArmor extends Item {
    public final int field_77881_a;

    public ItemArmor(int armorType) { this.field_77881_a = armorType; func_77625_d(1); func_77656_e(100); }
}
