/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.relauncher;

public enum Side {
    CLIENT, SERVER;

    public boolean isClient() { return this == CLIENT; }
}
