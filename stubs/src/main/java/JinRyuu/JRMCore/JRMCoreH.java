/** Stand-in for JRMCore's JRMCoreH: the player values live in the player's PlayerPersisted NBT, as JRMCore keeps them. */
package JinRyuu.JRMCore;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public class JRMCoreH {
    /** Client tech cache: each slot's tech string split at ';', filled by the JRMCorePTech packet. */
    public static String[][] techCache = new String[4][];

    public static NBTTagCompound nbt(EntityPlayer player) {
        NBTTagCompound root = player.getEntityData();
        if (!root.func_150297_b("PlayerPersisted", 10)) root.func_74782_a("PlayerPersisted", new NBTTagCompound());
        return root.func_74775_l("PlayerPersisted");
    }

    public static int getInt(EntityPlayer player, String key) { return nbt(player).func_74762_e(key); }

    public static void setInt(int value, EntityPlayer player, String key) { nbt(player).func_74768_a(key, value); }

    public static String getString(EntityPlayer player, String key) { return nbt(player).func_74779_i(key); }

    public static void setString(String value, EntityPlayer player, String key) { nbt(player).func_74778_a(key, value); }

    public static String[] tech(int slot) { return techCache[slot] == null ? new String[0] : techCache[slot]; }
}
