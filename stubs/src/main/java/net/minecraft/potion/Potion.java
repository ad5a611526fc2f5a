/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.potion;

public class Potion {
    public static final Potion field_76421_d = new Potion(2, "potion.moveSlowdown");
    public static final Potion field_76431_k = new Potion(9, "potion.confusion");
    public static final Potion field_76437_t = new Potion(18, "potion.weakness");

    public final int field_76415_H;
    private final String name;

    protected Potion(int id, String name) { this.field_76415_H = id; this.name = name; }

    /** getName */
    public String func_76393_a() { return name; }
}
