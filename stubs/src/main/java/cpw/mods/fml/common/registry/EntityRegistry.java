/** Stand-in for FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common.registry;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityRegistry {
    /** Host: the mod entities registered, by class, with their names. */
    public static final Map<Class, String> registered = new LinkedHashMap<Class, String>();

    /**
     * Keeps only the class and name; FML also uses the id and the tracking arguments.
     */
    public static void registerModEntity(Class entityClass, String name, int id, Object mod, int range, int frequency, boolean velocityUpdates) {
        registered.put(entityClass, name);
    }
}
