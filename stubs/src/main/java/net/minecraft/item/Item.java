/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.item;

import net.minecraft.util.RegistryNamespaced;

public class Item {
    public static final RegistryNamespaced field_150901_e = new RegistryNamespaced();
    public static final Item iron_sword = register("iron_sword", new ItemSword(ToolMaterial.IRON));
    public static final Item diamond = register("diamond", new Item());
    protected int field_77777_bU = 64;
    protected boolean field_77787_bX;
    private int maxDamage;
    private String unlocalizedName = "";

    private static Item register(String name, Item item) {
        // The unlocalized name copies the registry name, whereas Minecraft sets its own, such as
        // swordIron.
        field_150901_e.register(name, item.func_77655_b(name));
        return item;
    }

    /** setUnlocalizedName */
    public Item func_77655_b(String name) { unlocalizedName = name; return this; }

    /** getUnlocalizedName */
    public String func_77658_a() { return "item." + unlocalizedName; }

    /** setMaxDamage */
    public Item func_77656_e(int damage) { maxDamage = damage; return this; }

    /** setMaxStackSize */
    public Item func_77625_d(int size) { field_77777_bU = size; return this; }

    /** setHasSubtypes: the damage value is a metadata kind, not wear */
    public Item func_77627_a(boolean subtypes) { field_77787_bX = subtypes; return this; }

    /** isDamageable */
    public boolean func_77645_m() { return maxDamage > 0; }

    /** getItemStackDisplayName */
    public String func_77653_i(ItemStack stack) { return unlocalizedName; }

    /** onItemRightClick: what using the held item does; the result replaces the held stack. */
    public ItemStack func_77659_a(ItemStack stack, net.minecraft.world.World world, net.minecraft.entity.player.EntityPlayer player) { return stack; }

    public enum ToolMaterial {
        WOOD(59, 0.0F), STONE(131, 1.0F), IRON(250, 2.0F), EMERALD(1561, 3.0F), GOLD(32, 0.0F);

        private final int uses;
        private final float damage;

        ToolMaterial(int uses, float damage) { this.uses = uses; this.damage = damage; }

        /** getMaxUses */
        public int func_77997_a() { return uses; }
        /** getDamageVsEntity */
        public float func_78000_c() { return damage; }
    }
}
