/*
 * Draws the replica katana item through a katana model class from another mod, which it finds by
 * reflection rather than by a compile-time reference. register attaches one instance to an item.
 * For the four handled render types, renderItem checks the stack, makes sure the model is bound,
 * reads the texture from the item and hands off to a per-view method. Each view method pushes the
 * matrix, sets blend, color and its own transform, binds the texture and calls the reflective
 * render, then restores state in a finally block. The found instance and method are cached in
 * fields, and the lookup is tried at most once per renderer.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.item.ItemDbcReplicaKatana;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;

import org.lwjgl.opengl.GL11;

/**
 * Renders the replica katana through DragonBC's katana model, which is
 * looked up once by reflection and drawn with {@code render("K")}.
 */
@SideOnly(Side.CLIENT)
public final class RenderDbcReplicaKatana implements IItemRenderer {

    private static final String DBC_MODEL_CLASS =
            "JinRyuu.DragonBC.common.Items.ItemKatanaModel";

    private Object dbcModel;
    private Method dbcRenderMethod;
    /**
     * Set before the lookup runs, so a failed lookup is not retried on later frames.
     */
    private boolean modelLookupAttempted;

    public static void register(Item item) {
        if (item != null) {
            MinecraftForgeClient.registerItemRenderer(item, new RenderDbcReplicaKatana());
        }
    }

    @Override
    public boolean handleRenderType(ItemStack item, ItemRenderType type) {
        return type == ItemRenderType.EQUIPPED
                || type == ItemRenderType.INVENTORY
                || type == ItemRenderType.ENTITY
                || type == ItemRenderType.EQUIPPED_FIRST_PERSON;
    }

    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper) {
        // Returning false means Forge applies none of its standard per-type transforms, so each
        // view method supplies all of its own scale, rotation and translation.
        return false;
    }

    @Override
    public void renderItem(ItemRenderType type, ItemStack item, Object... data) {
        // The instanceof check also makes the later cast to ItemDbcReplicaKatana valid; any other
        // item draws nothing here.
        if (item == null || !(item.func_77973_b() instanceof ItemDbcReplicaKatana)) {
            return;
        }
        if (!ensureDbcModel()) {
            return;
        }

        ResourceLocation texture = ((ItemDbcReplicaKatana) item.func_77973_b()).getModelTexture(item);
        if (type == ItemRenderType.INVENTORY) {
            renderInventory(texture);
        } else if (type == ItemRenderType.ENTITY) {
            renderEntity(texture);
        } else if (type == ItemRenderType.EQUIPPED
                || type == ItemRenderType.EQUIPPED_FIRST_PERSON) {
            renderEquipped(texture);
        }
    }

    private void renderInventory(ResourceLocation texture) {
        GL11.glPushMatrix();
        try {
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glScalef(10.0F, 10.0F, 10.0F);
            GL11.glColor3f(1.0F, 1.0F, 1.0F);
            GL11.glRotatef(45.0F, 0.0F, 0.0F, 1.0F);
            GL11.glTranslatef(1.1F, -0.4F, -0.0F);
            bind(texture);
            renderDbcKatana();
        } finally {
            // Blending is switched off on exit whatever its prior state. The finally also keeps
            // the push and pop balanced even if drawing throws.
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glPopMatrix();
        }
    }

    private void renderEntity(ResourceLocation texture) {
        GL11.glPushMatrix();
        try {
            // Culling is turned off so faces seen from behind still draw, and it is turned back on
            // in the finally.
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            bind(texture);
            GL11.glScalef(0.65F, 0.65F, 0.65F);
            GL11.glColor3f(1.0F, 1.0F, 1.0F);
            GL11.glRotatef(-140.0F, 0.0F, 0.0F, 1.0F);
            GL11.glTranslatef(-0.4F, -0.7F, -0.0F);
            renderDbcKatana();
        } finally {
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glEnable(GL11.GL_CULL_FACE);
            GL11.glPopMatrix();
        }
    }

    private void renderEquipped(ResourceLocation texture) {
        GL11.glPushMatrix();
        try {
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            bind(texture);
            GL11.glScalef(1.0F, 1.0F, 1.0F);
            GL11.glColor3f(1.0F, 1.0F, 1.0F);
            GL11.glRotatef(-140.0F, 0.0F, 0.0F, 1.0F);
            GL11.glTranslatef(-0.8F, -0.75F, -0.0F);
            renderDbcKatana();
        } finally {
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glEnable(GL11.GL_CULL_FACE);
            GL11.glPopMatrix();
        }
    }

    private boolean ensureDbcModel() {
        if (dbcModel != null && dbcRenderMethod != null) {
            return true;
        }
        if (modelLookupAttempted) {
            return false;
        }
        // Marking the attempt before the try means an exception still counts as the one attempt.
        modelLookupAttempted = true;
        try {
            Class<?> modelClass = Class.forName(DBC_MODEL_CLASS);
            Constructor<?> constructor = modelClass.getConstructor();
            Object instance = constructor.newInstance();
            Method render = modelClass.getMethod("render", String.class);
            // The fields are assigned only after the class, constructor, instance and method all
            // resolve. Any failure therefore leaves both null, and ensureDbcModel returns false on
            // every later call.
            dbcModel = instance;
            dbcRenderMethod = render;
            return true;
        } catch (Throwable t) {
            System.err.println("[HexColorText] Could not bind DBC ItemKatanaModel: " + t);
            return false;
        }
    }

    private void renderDbcKatana() {
        if (dbcModel == null || dbcRenderMethod == null) {
            return;
        }
        try {
            // The external render method takes one String argument, here "K". A failure is logged
            // on each call that fails and does not clear the cached model.
            dbcRenderMethod.invoke(dbcModel, "K");
        } catch (Throwable t) {
            System.err.println("[HexColorText] DBC katana render failed: " + t);
        }
    }

    private static void bind(ResourceLocation texture) {
        Minecraft mc = Minecraft.func_71410_x();
        // With no client, no texture manager or no texture, the bind is skipped and the model
        // draws with whatever texture is already bound.
        if (mc == null || mc.field_71446_o == null || texture == null) {
            return;
        }
        mc.field_71446_o.func_110577_a(texture);
    }
}
