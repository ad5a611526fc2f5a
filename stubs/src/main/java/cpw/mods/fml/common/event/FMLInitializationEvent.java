/** Stand-in for FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {
}
