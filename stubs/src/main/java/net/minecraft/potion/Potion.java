/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.potion;

public class Potion {
    public static final Potion field_76421_d = new Potion(2); // moveSlowdown
    public static final Potion field_76431_k = new Potion(9); // confusion
    public static final Potion field_76437_t = new Potion(18); // weakness

    public final int field_76415_H;

    protected Potion(int id) { this.field_76415_H = id; }
}
