/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;

public class Container {
    public List field_75151_b = new ArrayList();

    /** addSlotToContainer */
    protected Slot func_75146_a(Slot slot) { field_75151_b.add(slot); return slot; }

    /** getSlot */
    public Slot func_75139_a(int index) { return (Slot) field_75151_b.get(index); }

    /** detectAndSendChanges */
    public void func_75142_b() {}
}
