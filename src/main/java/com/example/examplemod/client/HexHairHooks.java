package com.example.examplemod.client;

import com.example.examplemod.client.gui.GuiHexHairColor;
import com.example.examplemod.npc.hair.HexNpcHairData;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/** Client side of Hex Hair: the hair profile of each player, by UUID, as the server synced it (or the customiser previews it). */
@SideOnly(Side.CLIENT)
public final class HexHairHooks {
    /**
     * Keyed by UUID string. Every access synchronizes on the map itself.
     */
    private static final Map<String, NBTTagCompound> PROFILES = new HashMap<String, NBTTagCompound>();

    private HexHairHooks() {}

    /**
     * Takes a player's profile. legacyColor/legacyColor2 are the older single-colour fields (-1 when unset),
     * used only when Color/Color2 are unset.
     */
    public static void applyClientSync(String uuid, boolean enabled, String mode, int legacyColor, int legacyColor2,
                                       int color, int color2, int color3, int color4, int multiSeed,
                                       String animMode, int animSpeedPct, String overlayMode, String overlayAxis,
                                       int splitPct, int gradientSteps, String overrideCode,
                                       boolean ssj4FurEnabled, int ssj4FurColor, boolean ssj4FurAnimEnabled) {
        // A sync with no UUID is dropped.
        if (uuid == null) return;
        // Color wins when 0 or more: Color -1 with legacyColor 0xFF0000 stores 0xFF0000.
        // createProfile takes its arguments in its own order, not this method's.
        NBTTagCompound profile = HexNpcHairData.createProfile(enabled, mode, color >= 0 ? color : legacyColor,
                color2 >= 0 ? color2 : legacyColor2, color3, color4, overlayMode, overlayAxis, splitPct, gradientSteps,
                animMode, animSpeedPct, multiSeed, overrideCode, ssj4FurEnabled, ssj4FurColor, ssj4FurAnimEnabled);
        synchronized (PROFILES) {
            // Replaces any earlier profile for that player.
            PROFILES.put(uuid, profile);
        }
    }

    /** Opens the customiser on a profile (PacketHexHairGuiOpen); unset fields take the customiser's defaults. */
    public static void openCustomiser(NBTTagCompound p) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null) return;
        // A missing Persist reads as true, while a missing Enabled or Ssj4Fur reads as false.
        // Other defaults are tweak, off, back, 50, 6, off and 100.
        mc.func_147108_a(new GuiHexHairColor(p.func_74767_n("Enabled"), !p.func_74764_b("Persist") || p.func_74767_n("Persist"),
                p.func_74764_b("Mode") ? p.func_74779_i("Mode") : "tweak", color(p, "Color"), color(p, "Color2"), color(p, "Color3"), color(p, "Color4"),
                p.func_74764_b("OverlayMode") ? p.func_74779_i("OverlayMode") : "off", p.func_74764_b("OverlayAxis") ? p.func_74779_i("OverlayAxis") : "back",
                p.func_74764_b("SplitPct") ? p.func_74762_e("SplitPct") : 50, p.func_74764_b("GradientSteps") ? p.func_74762_e("GradientSteps") : 6,
                p.func_74764_b("AnimMode") ? p.func_74779_i("AnimMode") : "off", p.func_74764_b("AnimSpeedPct") ? p.func_74762_e("AnimSpeedPct") : 100,
                p.func_74767_n("Ssj4Fur"), color(p, "Ssj4FurColor"), p.func_74767_n("Ssj4FurAnim")));
    }

    /** A colour slot of a profile; -1 when unset. */
    public static int color(NBTTagCompound p, String key) {
        // A stored -1 reads the same as an unset slot.
        return p.func_74764_b(key) ? p.func_74762_e(key) : -1;
    }

    /** A copy of the player's synced profile, or null when the client has none. */
    public static NBTTagCompound snapshotClientHairProfile(EntityPlayer player) {
        if (player == null) return null;
        synchronized (PROFILES) {
            NBTTagCompound profile = PROFILES.get(player.func_110124_au().toString());
            // Returns a copy, so callers can change it without touching the stored profile.
            return profile == null ? null : (NBTTagCompound) profile.func_74737_b();
        }
    }

    /** The player's base DBC hair: HairCode (JRMCore's jrmcDNSH), HairType and whether one was Found. */
    public static NBTTagCompound snapshotClientHairSetup(EntityPlayer player) {
        NBTTagCompound setup = new NBTTagCompound();
        // Missing compounds and keys read as empty, which leaves Found false.
        String code = player == null ? "" : player.getEntityData().func_74775_l("PlayerPersisted").func_74779_i("jrmcDNSH");
        setup.func_74757_a("Found", code.trim().length() > 0);
        setup.func_74778_a("HairCode", code.trim());
        // HairType is always "base".
        setup.func_74778_a("HairType", "base");
        return setup;
    }
}
