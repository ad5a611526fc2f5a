/** Stand-in for FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common;

public class Loader {
    private static String activeModId = "minecraft";

    /** Host: the mod whose start is running names what it registers. */
    public static void setActiveModId(String modId) { activeModId = modId; }

    public static String activeModId() { return activeModId; }
}
