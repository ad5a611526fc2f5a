/**
 * Stand-in for the NPC display editor of CustomNPCs/NPCDBC: a GUI holding the NPC and its DBC display
 * (the hair code and hair type), under the field names the mod reads. The host opens it with "npcdisplay [entityId]".
 */
package hexhost;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.Entity;

public class NpcDisplayEditor extends GuiScreen {
    public final Entity npc;
    public final Display display;
    public int guiLeft, guiTop;

    public NpcDisplayEditor(Entity npc) {
        this.npc = npc;
        this.display = new Display(npc);
    }

    /** initGui: the editor's own controls are left out; the mod's buttons join after it. */
    @Override
    public void func_73866_w_() {
        guiLeft = (field_146294_l - 360) / 2;
        guiTop = (field_146295_m - 240) / 2;
    }

    /** The NPC's DBC display: base hair code and hair type. */
    public static class Display {
        public final Entity npc;
        public String hairCode = "", hairType = "base";

        public Display(Entity npc) { this.npc = npc; }

        @Override public String toString() { return "hairType=" + hairType + " hairCode=" + (hairCode.length() > 12 ? hairCode.substring(0, 12) + "..." : hairCode); }
    }
}
