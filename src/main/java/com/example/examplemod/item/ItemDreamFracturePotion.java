package com.example.examplemod.item;

import com.example.examplemod.entity.EntityDreamFracturePotion;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/** The Dream Fracture potion: using it throws an EntityDreamFracturePotion, as a splash potion is thrown. */
public class ItemDreamFracturePotion extends Item {
    public ItemDreamFracturePotion() {
        this.func_77625_d(16);
    }

    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        // The count drops on client and server alike, before any spawn.
        --stack.field_77994_a;
        world.func_72956_a(player, "random.bow", 0.5F, 0.4F);
        // Only the server spawns the thrown entity, so the client never adds a copy of its own.
        if (!world.field_72995_K) world.func_72838_d(new EntityDreamFracturePotion(world, player));
        return stack;
    }
}
