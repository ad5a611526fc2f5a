/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public abstract class EntityPlayer extends EntityLivingBase implements ICommandSender {
    public InventoryPlayer field_71071_by = new InventoryPlayer(this);
    public Container field_71069_bz = new Container();
    public Container field_71070_bA = field_71069_bz;
    /** capabilities */
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    /**
     * addExperience adds its amount straight to this level here, where Minecraft raises the level
     * only as experience fills the bar.
     */
    public int field_71068_ca;
    /** itemInUseCount */
    public int field_71072_f;
    public final List<String> chat = new ArrayList<String>();
    private final GameProfile profile;

    public EntityPlayer(World world, GameProfile profile) {
        super(world);
        this.profile = profile;
        this.field_70131_O = 1.8F;
    }

    @Override
    public String func_70005_c_() { return profile.getName(); }

    @Override
    public java.util.UUID func_110124_au() { return profile.getId(); }

    /** getHeldItem: the current hotbar slot. */
    @Override
    public ItemStack func_70694_bm() { return field_71071_by.func_70448_g(); }

    @Override
    public void func_70062_b(int slot, ItemStack stack) {
        // Slots outside 0-4 are ignored here; Minecraft indexes the armor array unchecked.
        if (slot == 0) field_71071_by.field_70462_a[field_71071_by.field_70461_c] = stack;
        else if (slot >= 1 && slot <= 4) field_71071_by.field_70460_b[slot - 1] = stack;
    }

    /** getRNG */
    public java.util.Random func_70681_au() { return field_70146_Z; }

    /** addChatMessage: recorded, so the host can print what the player is told. */
    @Override
    public void func_145747_a(IChatComponent message) { chat.add(message.func_150260_c()); }

    @Override
    public World func_130014_f_() { return field_70170_p; }

    /** stopUsingItem */
    public void func_71034_by() { field_71072_f = 0; }

    /** addExperience */
    public void func_71023_q(int amount) { field_71068_ca += amount; }
}
