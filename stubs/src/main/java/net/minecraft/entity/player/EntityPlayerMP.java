/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.World;

public class EntityPlayerMP extends EntityPlayer {
    public EntityPlayerMP(World world, GameProfile profile) {
        super(world, profile);
    }
}
