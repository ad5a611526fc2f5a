/*
 * Adds two buttons to the CustomNPCs display editor, one that opens a hair colour editor for the
 * edited NPC and one that copies the local player's hair onto it, and handles their clicks. Clicks
 * are handled through GUI events on the Forge bus, but the copy is deferred. onAction only records
 * a PendingCopy; on the next end-of-tick, commitPendingCopy applies it if the same screen and
 * entity are still open. It then refreshes the preview, invalidates the hair layouts and sends the
 * result to the server. The GUI and NPC objects are reached through reflective field and method
 * helpers, which walk the class chain and return null, false or a fallback on failure. pendingCopy
 * is the state that links the click to the tick.
 */
package com.example.examplemod.client;

import com.example.examplemod.api.HexHairAPI;
import com.example.examplemod.client.gui.GuiHexHairColor;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexNpcHairApply;
import com.example.examplemod.npc.hair.HexNpcHairData;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;

@SideOnly(Side.CLIENT)
public final class HexNpcHairGuiHooks {
    /**
     * IDs of the two added buttons. removeButton and onAction recognise the buttons only by these
     * values, so they must not clash with the editor's own button IDs.
     */
    public static final int BUTTON_EDITOR = 18760;
    public static final int BUTTON_COPY_PLAYER = 18761;

    private static final HexNpcHairGuiHooks INSTANCE = new HexNpcHairGuiHooks();

    /**
     * The copy request waiting for the next client tick. It is null when nothing is queued, and a
     * new click replaces any earlier request.
     */
    private static PendingCopy pendingCopy;
    private static boolean registered;

    private HexNpcHairGuiHooks() {
    }

    /**
     * Can be called more than once safely. Tick events arrive on the FML bus and GUI events on the
     * Forge bus, so the handler is registered on both.
     */
    public static void register() {
        if (registered) return;
        registered = true;
        FMLCommonHandler.instance().bus().register(INSTANCE);
        MinecraftForge.EVENT_BUS.register(INSTANCE);
    }

    /** The NPC display editor (the GUI holding a "display") gets the two buttons after each initGui. */
    @SubscribeEvent
    public void onInitGui(GuiScreenEvent.InitGuiEvent.Post event) {
        if (readField(event.gui, "display") != null) afterInit(event.gui);
    }

    @SubscribeEvent
    public void onActionPerformed(GuiScreenEvent.ActionPerformedEvent.Pre event) {
        // Cancelling stops the editor from also acting on clicks meant for the two added buttons.
        if (onAction(event.gui, event.button)) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END || pendingCopy == null) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null) return;

        // A pending copy is dropped once no screen is open; otherwise it is
        // committed against the current screen one tick after the button press.
        if (mc.field_71462_r == null) {
            pendingCopy = null;
            return;
        }

        commitPendingCopy(mc.field_71462_r);
    }

    /**
     * Only screens whose target resolves to a living entity get the buttons. Existing copies of
     * the buttons are removed first, so repeated init calls, including the one in
     * refreshLivePreview, never leave duplicates.
     */
    public static void afterInit(Object guiObject) {
        if (!(guiObject instanceof GuiScreen)) return;
        GuiScreen gui = (GuiScreen) guiObject;
        Entity target = findTarget(guiObject);
        if (!(target instanceof EntityLivingBase)) return;

        Object rawButtons = readField(guiObject, "buttonList");
        if (!(rawButtons instanceof List)) {
            // Falls back to the alternate field name when buttonList is not found on the class
            // chain.
            rawButtons = readField(guiObject, "field_146292_n");
        }
        if (!(rawButtons instanceof List)) return;
        List buttons = (List) rawButtons;

        removeButton(buttons, BUTTON_EDITOR);
        removeButton(buttons, BUTTON_COPY_PLAYER);

        // Without guiLeft and guiTop fields, the position centres a 360 by 240 area in the screen,
        // at least 4 from the edge. For example, a first dimension of 480 gives left 60.
        int left = readInt(guiObject, "guiLeft", Math.max(4, (gui.field_146294_l - 360) / 2));
        int top = readInt(guiObject, "guiTop", Math.max(4, (gui.field_146295_m - 240) / 2));

        // Both extra buttons sit side by side along the top of the GUI.
        buttons.add(new GuiHexNpcHairButton(BUTTON_EDITOR, left + 172, top + 2, 82, "HEX HAIR", 0));
        // The copy button starts 4 past the end of the 82-wide editor button (172 + 82 = 254, then
        // 258) and ends at left + 348.
        buttons.add(new GuiHexNpcHairButton(BUTTON_COPY_PLAYER, left + 258, top + 2, 90, "COPY ME", 1));
    }

    /**
     * Returns true for either added button even when nothing happens, so the click is always
     * consumed. Returning false leaves other buttons to the editor.
     */
    public static boolean onAction(Object guiObject, GuiButton button) {
        if (button == null) return false;
        if (button.field_146127_k != BUTTON_EDITOR && button.field_146127_k != BUTTON_COPY_PLAYER) return false;

        Entity target = findTarget(guiObject);
        if (!(target instanceof EntityLivingBase)) return true;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null) return true;

        Object display = readField(guiObject, "display");
        if (button.field_146127_k == BUTTON_COPY_PLAYER) {
            // Capture the player's current hair profile and hair setup; the copy
            // itself is committed on the next client tick.
            EntityPlayer player = mc.field_71439_g;
            NBTTagCompound current = HexHairHooks.snapshotClientHairProfile(player);
            // If the snapshot is not an enabled profile with a mode other than off, a profile
            // built from the player is tried instead.
            if (!isCopyablePlayerProfile(current)) {
                current = HexNpcHairData.copyFromPlayer(player);
            }
            NBTTagCompound currentSetup = HexHairHooks.snapshotClientHairSetup(player);
            // A hair code or type is carried over only when the setup reports Found and the value
            // is non-blank. Otherwise the pending copy gets an empty code and the base type.
            String playerHairCode = currentSetup == null ? "" : currentSetup.func_74779_i("HairCode");
            String playerHairType = currentSetup == null ? "base" : currentSetup.func_74779_i("HairType");
            boolean setupFound = currentSetup != null && currentSetup.func_74767_n("Found");
            boolean hasPlayerHairCode = setupFound && playerHairCode != null && playerHairCode.trim().length() > 0;
            boolean hasPlayerHairType = setupFound && playerHairType != null && playerHairType.trim().length() > 0;
            boolean playerProfile = isCopyablePlayerProfile(current);
            boolean hasCopyPayload = playerProfile || setupFound;

            // With neither a copyable profile nor a found setup, the click is consumed but nothing
            // is queued.
            if (!hasCopyPayload) {
                return true;
            }
            // The profile is copied at click time, so later changes to the player's profile object
            // do not alter what is committed.
            NBTTagCompound safeProfile = current == null ? new NBTTagCompound() : (NBTTagCompound) current.func_74737_b();
            // The GUI instance and entity ID are recorded so that the tick can check whether the
            // same editor and NPC are still open.
            pendingCopy = new PendingCopy(guiObject, target.func_145782_y(), playerProfile, safeProfile,
                    hasPlayerHairCode ? playerHairCode : "", hasPlayerHairType ? playerHairType : "base");
            return true;
        }

        GuiScreen parent = guiObject instanceof GuiScreen ? (GuiScreen) guiObject : null;
        // Pass the display's current hair code to the editor.
        Object currentHair = readField(display, "hairCode");
        String currentCode = currentHair == null ? "" : String.valueOf(currentHair);
        // Opens the editor with the current screen as its parent. The hair code passed in is empty
        // if the display or its hairCode field is missing.
        mc.func_147108_a(GuiHexHairColor.createForNpc(parent, (EntityLivingBase) target, currentCode));
        return true;
    }

    /**
     * Runs from the end-of-tick handler. The request is cleared before the profile is applied, so
     * it is acted on at most once.
     */
    private static void commitPendingCopy(Object guiObject) {
        PendingCopy pending = pendingCopy;
        if (pending == null) return;

        // Drop the request if a different screen is open now.
        if (guiObject != pending.guiOwner) {
            pendingCopy = null;
            return;
        }

        Entity target = findTarget(guiObject);
        if (!(target instanceof EntityLivingBase) || target.func_145782_y() != pending.entityId) {
            pendingCopy = null;
            return;
        }

        pendingCopy = null;
        NBTTagCompound profile;
        // A copyable player profile is used as captured. Otherwise the NPC's own current profile
        // is kept, and only the hair code or type below changes it.
        if (pending.hasPlayerProfile) {
            // Deep copy of the stored profile.
            try {
                profile = (NBTTagCompound) pending.profile.func_74737_b();
            } catch (Throwable ignored) {
                profile = pending.profile;
            }
        } else {
            profile = HexNpcHairData.snapshot(target);
        }
        // For example, a code of 800 digits counts as geometry, while bald in either the code or
        // the type takes the other branch. Any other code leaves the profile untouched here.
        boolean acceptedGeometryCode = isNumericHairCode(pending.hairCode);
        boolean bald = "bald".equalsIgnoreCase(pending.hairCode)
                || "bald".equalsIgnoreCase(pending.hairType);

        // A numeric geometry code is forced in as a persisted tweak override;
        // bald clears the override code and turns replace mode into tweak.
        if (acceptedGeometryCode) {
            profile.func_74757_a("Enabled", true);
            profile.func_74757_a("Persist", true);
            profile.func_74778_a("Mode", "tweak");
            profile.func_74778_a("OverrideCode", pending.hairCode);
        } else if (bald) {
            profile.func_74778_a("OverrideCode", "");
            if ("replace".equals(HexHairAPI.normalizeMode(profile.func_74779_i("Mode")))) {
                profile.func_74778_a("Mode", "tweak");
            }
        }
        HexNpcHairData.apply(target, profile);

        // Apply the copied base hair setup, refresh the open GUI and sync to the server.
        Object dbcDisplay = readField(guiObject, "display");
        // The base hair setup uses the display read from the open editor, while refreshLivePreview
        // resolves a separate display for the preview entity.
        HexNpcHairData.applyBaseHairSetup(target, dbcDisplay, pending.hairCode, pending.hairType);
        refreshLivePreview(guiObject, target, profile, pending.hairCode, pending.hairType);
        HexNpcHairHooks.invalidateNpcHairLayouts();

        // When the channel is null nothing is sent, and the change is applied only on this client.
        if (HexFracNet.CHANNEL != null) {
            HexFracNet.CHANNEL.sendToServer(new PacketHexNpcHairApply(target.func_145782_y(), false, profile,
                    pending.hairCode, pending.hairType));
        }
    }

    /**
     * Holds one copy request. The constructor replaces a null profile with an empty compound and a
     * null code with an empty string, turns a null or blank type into base, and trims any other
     * type.
     */
    private static final class PendingCopy {
        final Object guiOwner;
        final int entityId;
        final boolean hasPlayerProfile;
        final NBTTagCompound profile;
        final String hairCode;
        final String hairType;

        PendingCopy(Object guiOwner, int entityId, boolean hasPlayerProfile, NBTTagCompound profile,
                    String hairCode, String hairType) {
            this.guiOwner = guiOwner;
            this.entityId = entityId;
            this.hasPlayerProfile = hasPlayerProfile;
            this.profile = profile == null ? new NBTTagCompound() : profile;
            this.hairCode = hairCode == null ? "" : hairCode;
            this.hairType = hairType == null || hairType.trim().length() == 0 ? "base" : hairType.trim();
        }
    }

    /** Push copied profile/hair setup into the already-open CustomNPCs GUI so the user can see it. */
    private static void refreshLivePreview(Object guiObject, Entity target, NBTTagCompound profile,
                                           String hairCode, String hairType) {
        if (guiObject == null || target == null) {
            return;
        }

        // 1) Apply to the GUI's own preview entity when it differs from the target.
        try {
            // playerdata.entity is the editor's preview model. It is updated only when it is a
            // different object from the target, which the caller has already updated.
            Object playerData = readField(guiObject, "playerdata");
            Object previewObj = readField(playerData, "entity");
            if (previewObj instanceof Entity && previewObj != target) {
                Entity preview = (Entity) previewObj;
                HexNpcHairData.apply(preview, profile);
                Object previewDisplay = resolveDbcDisplay(preview);
                HexNpcHairData.applyBaseHairSetup(preview, previewDisplay, hairCode, hairType);
            }
        } catch (Throwable ignored) {
        }

        // 2) Let the open display refresh its racial extras.
        try {
            Object dbcDisplay = readField(guiObject, "display");
            invokeNoArg(dbcDisplay, "setRacialExtras");
        } catch (Throwable ignored) {
        }

        // 3) Re-run initGui to rebuild the GUI's buttons; the post-init event does not fire here, so add ours again.
        try {
            // Tries one init method name and falls back to the other when no class in the chain
            // declares the first.
            if (!invokeNoArgVoid(guiObject, "func_73866_w_")) {
                invokeNoArgVoid(guiObject, "initGui");
            }
            afterInit(guiObject);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tries the getDBCDisplay method on the entity's display first and then a dbcDisplay field.
     * Returns null when neither yields a value.
     */
    private static Object resolveDbcDisplay(Entity entity) {
        if (entity == null) return null;
        Object npcDisplay = readField(entity, "display");
        Object dbcDisplay = invokeNoArg(npcDisplay, "getDBCDisplay");
        if (dbcDisplay == null) dbcDisplay = readField(npcDisplay, "dbcDisplay");
        return dbcDisplay;
    }

    /**
     * Accepts only trimmed strings of 784 to 2048 characters made up entirely of ASCII digits. For
     * example, 783 digits, or any string containing a letter, is rejected.
     */
    private static boolean isNumericHairCode(String code) {
        if (code == null) return false;
        code = code.trim();
        if (code.length() < 28 * 28 || code.length() > 2048) return false;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c < '0' || c > '9') return false;
        }
        return true;
    }

    private static boolean isCopyablePlayerProfile(NBTTagCompound profile) {
        if (profile == null || !profile.func_74767_n("Enabled")) return false;
        // A missing Mode is treated as off, so an enabled profile without a mode is not copyable.
        String mode = HexHairAPI.normalizeMode(profile.func_74764_b("Mode") ? profile.func_74779_i("Mode") : "off");
        return !"off".equals(mode);
    }

    /**
     * Prefers the entity resolved from the display, then a raw npc field. Returns null when
     * neither yields an Entity.
     */
    private static Entity findTarget(Object guiObject) {
        Object display = readField(guiObject, "display");
        Entity entity = HexNpcHairData.findEntity(display);
        if (entity != null) return entity;
        Object npc = readField(guiObject, "npc");
        return npc instanceof Entity ? (Entity) npc : null;
    }

    /**
     * Walks backwards so that removing one match does not skip the next; every button with the ID
     * is removed.
     */
    private static void removeButton(List buttons, int id) {
        for (int i = buttons.size() - 1; i >= 0; i--) {
            Object value = buttons.get(i);
            if (value instanceof GuiButton && ((GuiButton) value).field_146127_k == id) {
                buttons.remove(i);
            }
        }
    }

    private static int readInt(Object target, String name, int fallback) {
        Field f = findField(target, name);
        if (f == null) return fallback;
        try {
            // A field that cannot be read as an int also yields the fallback.
            return f.getInt(target);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static Object readField(Object target, String name) {
        Field f = findField(target, name);
        if (f == null) return null;
        try {
            return f.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Searches the class chain for a declared no-argument method and returns its result. A null
     * result can mean the method was not found, failed, or returned null, and callers cannot tell
     * these apart.
     */
    private static Object invokeNoArg(Object target, String name) {
        if (target == null || name == null) return null;
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Method method = c.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (Throwable ignored) {
                c = c.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Works like invokeNoArg but reports whether a method was found and invoked, so
     * refreshLivePreview can try a second name.
     */
    private static boolean invokeNoArgVoid(Object target, String name) {
        if (target == null || name == null) return false;
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Method method = c.getDeclaredMethod(name);
                method.setAccessible(true);
                method.invoke(target);
                return true;
            } catch (Throwable ignored) {
                c = c.getSuperclass();
            }
        }
        return false;
    }

    /**
     * Returns the first declared field with that name, searching from the class up through its
     * superclasses, made accessible. Returns null for a null target or when nothing matches.
     */
    private static Field findField(Object target, String name) {
        Class<?> c = target == null ? null : target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (Throwable ignored) {
                c = c.getSuperclass();
            }
        }
        return null;
    }
}
