/*
 * Names the survival mode kinds and parses free text into one, falling back to MIXED.
 */
package com.example.examplemod.survival;

import java.util.Locale;

public enum SurvivalType {
   MIXED,
   DRAGON_BALL,
   CUSTOM_NPC,
   HEX_HAKI,
   BOSS_RUSH;

   public static SurvivalType fromString(String value) {
      if (value == null) return MIXED;
      // Hyphens and spaces become underscores, so "boss-rush" matches BOSS_RUSH through valueOf;
      // null or unrecognised text gives MIXED.
      String s = value.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
      if ("DBC".equals(s) || "DB".equals(s) || "DRAGONBALL".equals(s)) return DRAGON_BALL;
      if ("NPC".equals(s) || "CUSTOMNPC".equals(s) || "CUSTOMNPCS".equals(s)) return CUSTOM_NPC;
      if ("HAKI".equals(s)) return HEX_HAKI;
      if ("BOSS".equals(s) || "BOSSRUSH".equals(s)) return BOSS_RUSH;
      try {
         return SurvivalType.valueOf(s);
      } catch (Throwable ignored) {
         return MIXED;
      }
   }
}
