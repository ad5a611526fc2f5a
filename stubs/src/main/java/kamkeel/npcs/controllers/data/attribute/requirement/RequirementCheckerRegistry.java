/** Stand-in for CustomNPC+: the item requirement checkers by key, with only the members the mod reflects on. */
package kamkeel.npcs.controllers.data.attribute.requirement;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RequirementCheckerRegistry {
    private static final Map<String, RequirementChecker> CHECKERS = new LinkedHashMap<String, RequirementChecker>();

    static {
        String[] keys = {"cnpc_profile_slot", "cnpc_quest_active", "cnpc_quest_completed", "cnpc_soulbind", "dbc_level", "dbc_race", "dbc_class"};
        for (String key : keys) CHECKERS.put(key, new RequirementChecker(key));
    }

    public static RequirementChecker getChecker(String key) { return CHECKERS.get(key); }

    public static Set<String> getAllKeys() { return CHECKERS.keySet(); }
}
