/** Stand-in for Minecraft 1.7.10 / Forge / FML / LWJGL: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common.eventhandler;

public enum EventPriority  {
 HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
