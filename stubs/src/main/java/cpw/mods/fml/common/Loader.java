/** Stand-in for FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common;

public class Loader {
    private static final Loader INSTANCE = new Loader();
    private static String activeModId = "minecraft";
    private static java.io.File configDir = new java.io.File("config");

    public static Loader instance() { return INSTANCE; }

    /** The game's config folder. */
    public java.io.File getConfigDir() { return configDir; }

    /** Host: the config folder it starts the mod with. */
    public static void setConfigDir(java.io.File dir) { configDir = dir; }

    /** Host: the mod whose start is running names what it registers. */
    public static void setActiveModId(String modId) { activeModId = modId; }

    public static String activeModId() { return activeModId; }
}
