/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

public class GuiScreenEvent extends Event {
    public final GuiScreen gui;

    public GuiScreenEvent(GuiScreen gui) { this.gui = gui; }

    public static class InitGuiEvent extends GuiScreenEvent {
        public List buttonList;

        public InitGuiEvent(GuiScreen gui, List buttonList) { super(gui); this.buttonList = buttonList; }

        public static class Post extends InitGuiEvent {
            public Post(GuiScreen gui, List buttonList) { super(gui, buttonList); }
        }
    }

    public static class ActionPerformedEvent extends GuiScreenEvent {
        public GuiButton button;
        public List buttonList;

        public ActionPerformedEvent(GuiScreen gui, GuiButton button, List buttonList) { super(gui); this.button = button; this.buttonList = buttonList; }

        public static class Pre extends ActionPerformedEvent {
            public Pre(GuiScreen gui, GuiButton button, List buttonList) { super(gui, button, buttonList); }
            @Override public boolean isCancelable() { return true; }
        }
    }

    public static class DrawScreenEvent extends GuiScreenEvent {
        public final int mouseX, mouseY;
        public final float renderPartialTicks;

        public DrawScreenEvent(GuiScreen gui, int mouseX, int mouseY, float partialTicks) {
            super(gui); this.mouseX = mouseX; this.mouseY = mouseY; this.renderPartialTicks = partialTicks;
        }

        public static class Post extends DrawScreenEvent {
            public Post(GuiScreen gui, int mouseX, int mouseY, float partialTicks) { super(gui, mouseX, mouseY, partialTicks); }
        }
    }
}
