/*
 * Keeps a process-wide list of full-body opponent textures. The static block fills it, and
 * registerFullBody can add more later while rejecting null and duplicates. Every pool accessor is
 * synchronized on the class, and reads clamp indexes into range. An empty pool yields null or
 * index 0. The headshot methods return fixed empty values.
 */
package com.example.examplemod.survival;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.util.ResourceLocation;

/**
 * Curated full-body opponent visual pool.
 *
 * The old headshot portrait methods are kept as deprecated no-ops.
 */
public final class SurvivalVisualRegistry {
   /**
    * getFullBody and clampFullBodyIndex treat this -1 like any negative index and return the first
    * entry; only randomFullBodyIndex makes a random pick.
    */
   public static final int RANDOM = -1;

   private static final String DOMAIN = "hexcolortext";
   private static final String ROOT = "textures/gui/survival/characters/";

   private static final List<ResourceLocation> FULL_BODY_POOL = new ArrayList<ResourceLocation>();
   private static final Random RNG = new Random();

   static {
      full("garjetsu_original.png");
      full("garjetsu_powerup_purple.png");
      full("garjetsu_action_reach.png");
      full("garjetsu_powerup_crystal.png");
      full("garjetsu_hakaishin_reach.png");

      full("garjetsu_crossed_tunic_jacket.png");
      full("garjetsu_nojacket_crossed.png");
      full("garjetsu_hakaishin_crossed.png");

      full("saiyan_shadow_reach.png");
      full("saiyan_shadow_back.png");
      full("saiyan_shadow_crossed.png");
      full("saiyan_shadow_neutral.png");

      full("frieza_classic_crossed.png");
      full("frieza_classic_reach.png");

      full("ssj4_fusion_stand.png");
      full("ssj4_fusion_reach.png");
   }

   private SurvivalVisualRegistry() {
   }

   private static void full(String path) {
      // Each built-in path resolves under the hexcolortext domain and the survival characters
      // texture folder.
      registerFullBody(new ResourceLocation(DOMAIN, ROOT + path));
   }

   public static synchronized boolean registerFullBody(ResourceLocation resource) {
      if (resource == null || FULL_BODY_POOL.contains(resource)) return false;
      return FULL_BODY_POOL.add(resource);
   }

   public static synchronized List<ResourceLocation> getFullBodyPool() {
      // Returns an unmodifiable copy, so later registrations do not appear in a list already
      // handed out.
      return Collections.unmodifiableList(new ArrayList<ResourceLocation>(FULL_BODY_POOL));
   }

   public static synchronized int getFullBodyCount() {
      return FULL_BODY_POOL.size();
   }

   public static synchronized ResourceLocation getFullBody(int index) {
      if (FULL_BODY_POOL.isEmpty()) return null;
      return FULL_BODY_POOL.get(clamp(index, FULL_BODY_POOL.size()));
   }

   public static synchronized int clampFullBodyIndex(int index) {
      if (FULL_BODY_POOL.isEmpty()) return 0;
      return clamp(index, FULL_BODY_POOL.size());
   }

   public static synchronized int randomFullBodyIndex() {
      if (FULL_BODY_POOL.isEmpty()) return 0;
      // Uniform over the entries registered at the time of the call.
      return RNG.nextInt(FULL_BODY_POOL.size());
   }

   @Deprecated
   public static boolean registerHeadshot(ResourceLocation resource) { return false; }
   @Deprecated
   public static List<ResourceLocation> getHeadshotPool() { return Collections.emptyList(); }
   @Deprecated
   public static int getHeadshotCount() { return 0; }
   @Deprecated
   public static ResourceLocation getHeadshot(int index) { return null; }
   @Deprecated
   public static int clampHeadshotIndex(int index) { return 0; }
   @Deprecated
   public static int randomHeadshotIndex() { return RANDOM; }

   /**
    * Pins out-of-range indexes to the nearest end: with 16 entries, 20 gives 15 and -3 gives 0.
    */
   private static int clamp(int index, int size) {
      if (size <= 1) return 0;
      if (index < 0) return 0;
      if (index >= size) return size - 1;
      return index;
   }
}
