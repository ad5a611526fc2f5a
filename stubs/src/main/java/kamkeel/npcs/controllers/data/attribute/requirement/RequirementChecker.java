/**
 * Stand-in for a CustomNPC+ requirement checker: stores its value in the item's requirement tag and checks it
 * against the player's values, kept in the player's entity data under the same key (quests: a compound of ids).
 */
package kamkeel.npcs.controllers.data.attribute.requirement;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public class RequirementChecker {
    private final String key;

    public RequirementChecker(String key) { this.key = key; }

    public void apply(NBTTagCompound requirements, Object value) {
        if (value instanceof Integer) requirements.func_74768_a(key, (Integer) value);
        else requirements.func_74778_a(key, String.valueOf(value));
    }

    public Object getValue(NBTTagCompound requirements) {
        if (!requirements.func_74764_b(key)) return null;
        return requirements.func_150297_b(key, 8) ? (Object) requirements.func_74779_i(key) : (Object) requirements.func_74762_e(key);
    }

    public boolean check(EntityPlayer player, NBTTagCompound requirements) {
        NBTTagCompound data = player.getEntityData();
        if ("cnpc_soulbind".equals(key)) {
            String owner = requirements.func_74779_i(key);
            return owner.equalsIgnoreCase(player.func_70005_c_()) || owner.equals(String.valueOf(player.func_110124_au()));
        }
        int required = requirements.func_74762_e(key);
        if (key.startsWith("cnpc_quest_")) return data.func_74775_l(key).func_74764_b(String.valueOf(required));
        if ("dbc_level".equals(key)) return data.func_74762_e(key) >= required;
        return data.func_150297_b(key, 99) && data.func_74762_e(key) == required;
    }
}
