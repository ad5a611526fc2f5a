/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.item;

public class ItemBow extends Item {
    public ItemBow() { func_77625_d(1); func_77656_e(384); }
}
