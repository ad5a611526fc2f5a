/** Stand-in for the Minecraft 1.7.10 client: no pixels; draw calls are taken so the mod's render code can run. */
package net.minecraft.client.gui.inventory;

import net.minecraft.inventory.ContainerWorkbench;

public class GuiCrafting extends GuiContainer {
    public GuiCrafting(ContainerWorkbench container) { super(container); }
}
