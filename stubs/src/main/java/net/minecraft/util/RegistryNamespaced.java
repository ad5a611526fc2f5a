/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class RegistryNamespaced {
    private final Map<String, Object> byName = new LinkedHashMap<String, Object>();
    private final Map<Object, String> names = new java.util.IdentityHashMap<Object, String>();

    /** Host: registers an object under its namespaced name. */
    public void register(String name, Object value) {
        String key = name.indexOf(':') < 0 ? "minecraft:" + name : name;
        byName.put(key, value);
        names.put(value, key);
    }

    /** getObject */
    public Object func_82594_a(String name) { return byName.get(name.indexOf(':') < 0 ? "minecraft:" + name : name); }

    /** getNameForObject */
    public String func_148750_c(Object value) { return names.get(value); }
}
