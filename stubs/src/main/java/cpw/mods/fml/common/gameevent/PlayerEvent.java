/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common.gameevent;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;

/**
 * FML also has ItemPickupEvent and ItemSmeltedEvent; this stub lacks both.
 */
public class PlayerEvent extends Event {
    public final EntityPlayer player;

    public PlayerEvent(EntityPlayer player) { this.player = player; }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(EntityPlayer player) { super(player); }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(EntityPlayer player) { super(player); }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        public PlayerRespawnEvent(EntityPlayer player) { super(player); }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        public final int fromDim, toDim;
        public PlayerChangedDimensionEvent(EntityPlayer player, int fromDim, int toDim) { super(player); this.fromDim = fromDim; this.toDim = toDim; }
    }

    public static class ItemCraftedEvent extends PlayerEvent {
        public final ItemStack crafting;
        /**
         * Typed InventoryCrafting here; FML declares craftMatrix as IInventory.
         */
        public final InventoryCrafting craftMatrix;
        public ItemCraftedEvent(EntityPlayer player, ItemStack crafting, InventoryCrafting craftMatrix) { super(player); this.crafting = crafting; this.craftMatrix = craftMatrix; }
    }
}
