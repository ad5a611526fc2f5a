/*
 * Turns a resolved technique's anti-spam credit into a weighted style credit. Credit that is not
 * positive and finite yields 0. Techniques outside the haki sword category pass through clamped to
 * [0, 1]. For haki sword techniques, that clamped credit is multiplied by a per-technique weight
 * and by a multiplier chosen from the player's active held mode.
 */
package com.example.examplemod.survival;

import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.HakiSkillGate;
import com.example.examplemod.haki.WeaponHakiHelper;

import net.minecraft.entity.player.EntityPlayer;

public final class SurvivalTechniqueScoreWeights {
   private SurvivalTechniqueScoreWeights() {
   }

   /**
    * Example: credit 0.8 on dragon_rising (1.20), under a mode that meets only the armament
    * threshold (1.15), gives 0.8 * 1.20 * 1.15 = 1.104. Haki sword results can therefore exceed 1,
    * up to 1.0 * 2.25 * 1.50 = 3.375.
    */
   public static double weightedStyleCredit(EntityPlayer player, SurvivalTechniqueResolver.ResolvedTechnique technique, double antiSpamCredit) {
      if (technique == null) {
         return 0.0D;
      } else if (!Double.isNaN(antiSpamCredit) && !Double.isInfinite(antiSpamCredit) && !(antiSpamCredit <= 0.0D)) {
         if (!SurvivalTechniqueResolver.CAT_HAKI_SWORD.equalsIgnoreCase(technique.category)) {
            return clamp(antiSpamCredit, 0.0D, 1.0D);
         } else {
            String id = HakiMasteryData.normalizeTechnique(technique.id);
            double techniqueWeight = hakiTechniqueWeight(id);
            int mode = HakiSkillGate.getActiveHeldMode(player);
            double coatingMultiplier = hakiCoatingMultiplier(mode);
            return clamp(antiSpamCredit, 0.0D, 1.0D) * techniqueWeight * coatingMultiplier;
         }
      } else {
         return 0.0D;
      }
   }

   public static double hakiTechniqueWeight(String techniqueId) {
      String id = HakiMasteryData.normalizeTechnique(techniqueId);
      if ("sword_slash".equals(id)) {
         return 0.8D;
      } else if ("multi_slash".equals(id)) {
         return 0.95D;
      } else if ("phoenix_rend".equals(id)) {
         return 1.05D;
      } else if ("pound_phoenix".equals(id)) {
         return 1.10D;
      } else if ("dragon_rising".equals(id)) {
         return 1.20D;
      } else if ("tiger_hunt".equals(id)) {
         return 1.25D;
      } else if ("dragon_twister".equals(id)) {
         return 1.35D;
      } else if ("riftbreaker_crescent".equals(id)) {
         return 1.30D;
      } else if ("lions_requiem".equals(id)) {
         return 1.45D;
      } else if ("six_paths_severance".equals(id)) {
         return 1.60D;
      } else if ("trichiliocosm".equals(id)) {
         return 1.75D;
      } else if ("asura_silver_mist".equals(id)) {
         return 2.00D;
      } else if ("asura_dead_mans_game".equals(id)) {
         return 2.25D;
      } else {
         // Any id not listed here gets the neutral weight 1.0.
         return "asura_mode".equals(id) ? 1.50D : 1.0D;
      }
   }

   public static double hakiCoatingMultiplier(int mode) {
      // Thresholds are tested with >= in the order conqueror, ryuo, armament, so the first one the
      // mode reaches sets the multiplier; a mode below all three gets 1.0.
      if (mode >= WeaponHakiHelper.MODE_CONQUEROR) {
         return 1.50D;
      } else if (mode >= WeaponHakiHelper.MODE_RYUO) {
         return 1.30D;
      } else {
         return mode >= WeaponHakiHelper.MODE_ARMAMENT ? 1.15D : 1.0D;
      }
   }

   /**
    * NaN and infinities map to min rather than propagating into the product.
    */
   private static double clamp(double value, double min, double max) {
      if (!Double.isNaN(value) && !Double.isInfinite(value)) {
         if (value < min) {
            return min;
         } else {
            return value > max ? max : value;
         }
      } else {
         return min;
      }
   }
}
