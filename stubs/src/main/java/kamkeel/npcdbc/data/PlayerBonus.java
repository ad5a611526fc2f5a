/** Stand-in for NPCDBC's PlayerBonus: a named stat bonus, with only the members the mod reflects on. */
package kamkeel.npcdbc.data;

public class PlayerBonus {
    public final String name;
    public final byte type;
    public float strength;

    public PlayerBonus(String name, byte type) { this.name = name; this.type = type; }

    public void setStrength(float strength) { this.strength = strength; }
}
