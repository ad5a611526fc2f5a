/** Stand-in for FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common.event;

import java.io.File;

public class FMLPreInitializationEvent {
    private final File configDir;
    private final String modId;

    public FMLPreInitializationEvent(File configDir, String modId) { this.configDir = configDir; this.modId = modId; }

    public File getSuggestedConfigurationFile() { return new File(configDir, modId + ".cfg"); }
}
