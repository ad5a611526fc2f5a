/*
 * Accumulates one run's hit counters: every hit, special technique impacts with their raw damage
 * and style credit, proc hits with their score units, and the distinct technique ids and
 * categories seen. Every counter saturates instead of overflowing. Shared impact state links calls
 * by tick. A special impact lets damage reported within 4 ticks be attributed to it, and a
 * finisher check within 20 ticks of the last technique records that technique. A plain hit through
 * recordAnyHit clears the link.
 */
package com.example.examplemod.survival;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Per-run combat telemetry for Survival.
 *
 * <p>Separates special/proc hits from plain swings, tracks unique techniques and categories,
 * and exposes lightweight last-technique state.</p>
 */
public final class SurvivalTechniqueTelemetry {
   /**
    * Largest tick age between the last technique and markFinisherIfRecent that still counts as a
    * finisher.
    */
   private static final long FINISHER_WINDOW_TICKS = 20L;
   /**
    * Both windows are inclusive ages: after an impact at tick 100, damage at tick 104 counts but
    * damage at tick 105 does not.
    */
   private static final long EFFECTIVE_ATTRIBUTION_WINDOW_TICKS = 4L;

   private final Set<String> uniqueTechniques = new LinkedHashSet<String>();
   private final Set<String> uniqueCategories = new LinkedHashSet<String>();

   private long totalHits;
   private long specialHits;
   private long specialRawDamage;
   private long specialEffectiveDamage;
   private long eligibleTechniqueUses;
   private double styleCreditUnits;
   private long procHits;

   private long utilityProcHits;
   private double procScoreUnits;
   private String lastTechniqueId = "";
   private String lastTechniqueCategory = "";
   private long lastTechniqueTick = -1L;
   /**
    * -1 means no impact yet; lastImpactSpecial tells whether that impact was a technique rather
    * than a plain hit.
    */
   private long lastImpactTick = -1L;
   private boolean lastImpactSpecial;
   private String finisherTechnique = "";

   public SurvivalTechniqueTelemetry() {
   }

   public void recordAnyHit(long tick) {
      totalHits = safeAdd(totalHits, 1L);
      lastImpactTick = tick;
      lastImpactSpecial = false;
   }

   public void recordTechniqueImpact(String techniqueId, String category, long rawDamage, long tick, double styleCredit, boolean proc) {
      String id = normalize(techniqueId, "other_special");
      // Categories are uppercased, so case variants count once in the category set; ids keep their
      // case.
      String cat = normalize(category, SurvivalTechniqueResolver.CAT_OTHER_SPECIAL).toUpperCase(Locale.ROOT);

      specialHits = safeAdd(specialHits, 1L);
      specialRawDamage = safeAdd(specialRawDamage, nonNegative(rawDamage));
      uniqueTechniques.add(id);
      uniqueCategories.add(cat);

      lastTechniqueId = id;
      lastTechniqueCategory = cat;
      lastTechniqueTick = tick;
      lastImpactTick = tick;
      lastImpactSpecial = true;

      // Each positive finite credit adds one eligible use and at most 4 units, so 5.0 adds 4.0;
      // the total stops at 1,000,000.
      if (styleCredit > 0.0D && !Double.isNaN(styleCredit) && !Double.isInfinite(styleCredit)) {
         eligibleTechniqueUses = safeAdd(eligibleTechniqueUses, 1L);
         styleCreditUnits += Math.max(0.0D, Math.min(4.0D, styleCredit));
         if (styleCreditUnits > 1000000.0D) {
            styleCreditUnits = 1000000.0D;
         }
      }

      if (proc) {
         procHits = safeAdd(procHits, 1L);
         procScoreUnits = safeAddDouble(procScoreUnits, 1.0D);
      }
   }


   /**
    * Unlike recordTechniqueImpact, this leaves the impact tick and special flag untouched, so it
    * opens no attribution window and adds no special hit. It does replace the last technique id
    * and tick that markFinisherIfRecent reads.
    */
   public void recordUtilityProc(String techniqueId, long tick, double scoreWeight) {
      String id = normalize(techniqueId, "hexproc_utility");
      uniqueTechniques.add(id);
      uniqueCategories.add(SurvivalTechniqueResolver.CAT_PROC);
      procHits = safeAdd(procHits, 1L);
      utilityProcHits = safeAdd(utilityProcHits, 1L);
      double w = scoreWeight;
      // Invalid weights become 0.25, then every weight is held to [0.05, 1.0]; for example, 0.01
      // adds 0.05 units.
      if (Double.isNaN(w) || Double.isInfinite(w)) {
         w = 0.25D;
      }
      if (w < 0.05D) {
         w = 0.05D;
      }
      if (w > 1.0D) {
         w = 1.0D;
      }
      procScoreUnits = safeAddDouble(procScoreUnits, w);
      lastTechniqueId = id;
      lastTechniqueCategory = SurvivalTechniqueResolver.CAT_PROC;
      lastTechniqueTick = tick;
   }

   public void attributeEffectiveDamage(long amount, long tick) {
      // Ignores non-positive amounts, any damage after a plain hit, and damage before the first
      // impact.
      if (amount <= 0L || !lastImpactSpecial || lastImpactTick < 0L) {
         return;
      }
      long age = tick - lastImpactTick;
      // A negative age, meaning a tick earlier than the impact, is rejected.
      if (age >= 0L && age <= EFFECTIVE_ATTRIBUTION_WINDOW_TICKS) {
         specialEffectiveDamage = safeAdd(specialEffectiveDamage, amount);
      }
   }

   public void markFinisherIfRecent(long tick) {
      if (!lastImpactSpecial || lastTechniqueTick < 0L || lastTechniqueId.length() == 0) {
         return;
      }
      long age = tick - lastTechniqueTick;
      if (age >= 0L && age <= FINISHER_WINDOW_TICKS) {
         finisherTechnique = lastTechniqueId;
      }
   }

   public long getTotalHits() { return totalHits; }
   public long getSpecialHits() { return specialHits; }
   public long getSpecialRawDamage() { return specialRawDamage; }
   public long getSpecialEffectiveDamage() { return specialEffectiveDamage; }
   public long getEligibleTechniqueUses() { return eligibleTechniqueUses; }
   public double getStyleCreditUnits() { return styleCreditUnits; }
   public long getProcHits() { return procHits; }
   public long getUtilityProcHits() { return utilityProcHits; }
   public double getProcScoreUnits() { return procScoreUnits; }
   public int getUniqueTechniqueCount() { return uniqueTechniques.size(); }
   public int getUniqueCategoryCount() { return uniqueCategories.size(); }
   public String getLastTechniqueId() { return lastTechniqueId; }
   public String getLastTechniqueCategory() { return lastTechniqueCategory; }
   public String getFinisherTechnique() { return finisherTechnique; }

   /**
    * Trims the value, substitutes the fallback for null or blank input, and cuts the result to 96
    * characters.
    */
   private static String normalize(String value, String fallback) {
      String s = value == null ? "" : value.trim();
      if (s.length() == 0) s = fallback;
      if (s.length() > 96) s = s.substring(0, 96);
      return s;
   }

   private static long nonNegative(long value) {
      return value < 0L ? 0L : value;
   }

   /**
    * Treats an invalid or negative running total as 0, ignores non-positive or non-finite
    * increments, and caps the sum at 1,000,000.
    */
   private static double safeAddDouble(double a, double b) {
      if (Double.isNaN(a) || Double.isInfinite(a) || a < 0.0D) a = 0.0D;
      if (Double.isNaN(b) || Double.isInfinite(b) || b <= 0.0D) return a;
      double out = a + b;
      return out > 1000000.0D ? 1000000.0D : out;
   }

   /**
    * Non-positive increments are ignored; sums that would pass Long.MAX_VALUE stay at
    * Long.MAX_VALUE.
    */
   private static long safeAdd(long a, long b) {
      if (b <= 0L) return a;
      if (Long.MAX_VALUE - a < b) return Long.MAX_VALUE;
      return a + b;
   }
}
