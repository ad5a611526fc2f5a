/** Stand-in for CustomNPCs' ServerCloneController: the server's saved clones, with only the members the mod reflects on. */
package noppes.npcs.controllers;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import noppes.npcs.entity.EntityCustomNpc;

public class ServerCloneController {
    public static ServerCloneController Instance = new ServerCloneController();

    /** The stand-in server has every clone it is asked for: a plain NPC under that name. */
    public NBTTagCompound getCloneData(ICommandSender sender, String name, int tab) {
        if (name == null || name.length() == 0) return null;
        NBTTagCompound data = new NBTTagCompound();
        data.func_74778_a("Name", name);
        data.func_74768_a("ClonedTab", tab);
        return data;
    }

    /**
     * Only the name is taken from the data; the rest of the saved NPC is not restored.
     */
    public Entity spawnClone(NBTTagCompound compound, double x, double y, double z, World world) {
        if (compound == null || world == null) return null;
        EntityCustomNpc npc = new EntityCustomNpc(world);
        npc.name = compound.func_74779_i("Name");
        npc.func_70012_b(x, y, z, 0.0F, 0.0F);
        world.func_72838_d(npc);
        return npc;
    }
}
