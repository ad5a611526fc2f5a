/**
 * Stand-in for JRMCore's JGPlayerMP: a view of a player's JRMC NBT. Current values are read from it; the
 * maxima come from the attributes (STR, DEX, CON, WIL, MND, SPI): Body 10 a CON, Ki 10 a SPI raised by the
 * Ki boost percent, Stamina 5 a CON.
 */
package JinRyuu.JRMCore.server;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public class JGPlayerMP {
    private NBTTagCompound nbt = new NBTTagCompound();

    public JGPlayerMP(EntityPlayer player) {}

    public void setNBT(NBTTagCompound nbt) { this.nbt = nbt; }

    public int getHealth() { return nbt.func_74762_e("jrmcBdy"); }
    public int getEnergy() { return nbt.func_74762_e("jrmcEnrgy"); }
    public int getStamina() { return nbt.func_74762_e("jrmcStamina"); }
    public byte getRace() { return nbt.func_74771_c("jrmcRace"); }
    public byte getClassID() { return nbt.func_74771_c("jrmcClass"); }
    public byte getPowerType() { return nbt.func_74771_c("jrmcPwrtyp"); }

    public int[] getAttributes() {
        String[] keys = {"jrmcStrI", "jrmcDexI", "jrmcCnsI", "jrmcWilI", "jrmcIntI", "jrmcCncI"};
        int[] out = new int[keys.length];
        for (int i = 0; i < keys.length; i++) out[i] = nbt.func_74762_e(keys[i]);
        return out;
    }

    public int getHealthMax(byte race, byte classId, byte powerType, int[] attributes) { return attributes[2] * 10; }
    public int getEnergyMax(byte race, byte classId, byte powerType, int[] attributes, float kiBoost) { return Math.round(attributes[5] * 10 * (1.0F + kiBoost / 100.0F)); }
    public int getStaminaMax(byte race, byte classId, byte powerType, int[] attributes) { return attributes[2] * 5; }
}
