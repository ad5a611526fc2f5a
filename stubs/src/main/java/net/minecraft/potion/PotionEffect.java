/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.potion;

public class PotionEffect {
    private final int id;
    private int duration;
    private final int amplifier;

    public PotionEffect(int id, int duration, int amplifier) { this(id, duration, amplifier, false); }

    /**
     * The ambient flag is dropped here; Minecraft keeps it.
     */
    public PotionEffect(int id, int duration, int amplifier, boolean ambient) {
        this.id = id; this.duration = duration; this.amplifier = amplifier;
    }

    /** getPotionID */
    public int func_76456_a() { return id; }
    /** getAmplifier */
    public int func_76458_c() { return amplifier; }

    /** Host: one tick; false once it has run out. */
    public boolean tick() { return --duration > 0; }
}
