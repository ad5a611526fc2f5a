/** Stand-in for launchwrapper: a plain host class so the mod's code can build and run. */
package net.minecraft.launchwrapper;

public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
