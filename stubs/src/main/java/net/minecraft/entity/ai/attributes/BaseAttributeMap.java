/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class BaseAttributeMap {
    private final Map<String, IAttributeInstance> byName = new HashMap<String, IAttributeInstance>();

    /** registerAttribute */
    public IAttributeInstance func_111150_b(IAttribute attribute) {
        IAttributeInstance inst = new IAttributeInstance() {
            private double base;
            public double func_111126_e() { return base; }
            public void func_111128_a(double value) { base = value; }
        };
        // Registering a name twice replaces the earlier instance here; Minecraft throws instead.
        byName.put(attribute.func_111108_a(), inst);
        return inst;
    }

    /** getAttributeInstance */
    public IAttributeInstance func_111151_a(IAttribute attribute) { return byName.get(attribute.func_111108_a()); }

    /** getAttributeInstanceByName */
    public IAttributeInstance func_111152_a(String name) { return byName.get(name); }
}
