/*
 * Turns a particle id into the texture location of one of its animation frames. Ids are sanitized
 * the same way for the lookup and for the path. The static FRAMES table holds the frame count of
 * each animated id; any id missing from it counts as one frame and uses a file with no frame
 * suffix.
 */
package com.example.examplemod.client.fxrender;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

/**
 * Ids of the modern particle textures (hexcolortext:textures/particle/modern/&lt;id&gt;[_&lt;frame&gt;].png)
 * and their animation frame counts.
 */
@SideOnly(Side.CLIENT)
public final class HexModernParticleIds {
    private static final String DOMAIN = "hexcolortext";
    private static final String PATH = "textures/particle/modern/";
    private static final Map<String, Integer> FRAMES = new HashMap<String, Integer>();

    static {
        frames(16, "sonic_boom", "explosion");
        frames(12, "big_smoke");
        frames(11, "sculk_soul", "soul");
        frames(8, "spark", "sweep", "sweep_attack", "poof", "cloud", "smoke", "white_smoke", "witch", "effect",
                "entity_effect", "ambient_entity_effect", "instant_effect", "glitter", "firework", "electric_spark");
        frames(7, "sculk_charge");
        frames(5, "bubble_pop");
        frames(4, "splash", "rain", "fishing", "sculk_charge_pop", "gust", "small_gust");
    }

    private HexModernParticleIds() {
    }

    /** Lower case, "minecraft:" and other domains dropped, only [a-z0-9_] kept; "" for nothing left. */
    public static String sanitize(String id) {
        if (id == null) return "";
        String s = id.trim().toLowerCase();
        int colon = s.indexOf(':');
        // Only the text after the first colon is kept, so "minecraft:big_smoke" becomes
        // "big_smoke".
        if (colon >= 0) s = s.substring(colon + 1);
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // "Big Smoke!" becomes "big_smoke": the space turns into an underscore and the "!" is
            // dropped.
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_') out.append(c);
            else if (c == ' ' || c == '-' || c == '.') out.append('_');
        }
        return out.toString();
    }

    public static int frameCount(String id) {
        Integer n = FRAMES.get(sanitize(id));
        // An unknown or empty id counts as a single frame.
        return n == null ? 1 : n.intValue();
    }

    public static ResourceLocation texture(String id, int frame) {
        String safe = sanitize(id);
        int count = frameCount(safe);
        if (count <= 1) return new ResourceLocation(DOMAIN, PATH + safe + ".png");
        int f = frame % count;
        // A negative frame leaves a negative remainder, so count is added back: frame -1 with 8
        // frames gives 7 ("spark_7.png"), and frame 10 gives 2.
        return new ResourceLocation(DOMAIN, PATH + safe + "_" + (f < 0 ? f + count : f) + ".png");
    }

    private static void frames(int count, String... ids) {
        // A later call naming the same id would overwrite its earlier count.
        for (int i = 0; i < ids.length; i++) FRAMES.put(ids[i], Integer.valueOf(count));
    }
}
