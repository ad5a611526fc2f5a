package com.example.examplemod.survival;

/**
 * Test roster that cycles through three test fighters by round number.
 *
 * <p>The visual and combat profiles are swapped in, while the seed opponent's clone, spawn
 * distance, base score, tier, boss flag, scaling and mobility profiles are kept.</p>
 */
public final class SurvivalTestRoster {
   private SurvivalTestRoster() {
   }

   /**
    * A null seed gives null. Rounds below 1 count as round 1. Round 1 maps to slot 0, round 2 to
    * slot 1, round 3 to slot 2, and round 4 back to slot 0.
    */
   public static SurvivalOpponentDefinition forRound(SurvivalOpponentDefinition seed, int roundNumber) {
      if (seed == null) return null;
      int slot = Math.floorMod(Math.max(1, roundNumber) - 1, 3);
      SurvivalOpponentVisualProfile visual;
      SurvivalOpponentCombatProfile combat;
      if (slot == 1) {
         visual = SurvivalOpponentVisualProfile.ninjinGokuSsj4Test();
         combat = SurvivalOpponentCombatProfile.ssj4HexHakiTest();
      } else if (slot == 2) {
         visual = SurvivalOpponentVisualProfile.vegetaSsj2Ssj3GodTest();
         combat = SurvivalOpponentCombatProfile.vegetaHexHakiTest();
      } else {
         visual = SurvivalOpponentVisualProfile.dbcGokuSsj2Ssj3Test();
         combat = SurvivalOpponentCombatProfile.gokuHexHakiTest();
      }
      // Display name, roster id, generated race, double-or-nothing flag and encounter stat scale
      // are also carried over from the seed.
      return new SurvivalOpponentDefinition(
         seed.getCloneTab(),
         seed.getCloneName(),
         seed.getSpawnDistance(),
         seed.getBaseScore(),
         seed.getTier(),
         seed.isBoss(),
         seed.getScalingProfile(),
         visual,
         seed.getMobilityProfile(),
         combat,
         seed.getDisplayName(), seed.getRosterId(), seed.getGeneratedRace(), seed.isDoubleOrNothing(), seed.getEncounterStatScale()
      );
   }

   /**
    * Uses the same slot formula as forRound, so the two mappings must stay in step for labels to
    * match the fighter.
    */
   public static String labelForRound(int roundNumber) {
      int slot = Math.floorMod(Math.max(1, roundNumber) - 1, 3);
      if (slot == 1) return "Goku(Super Saiyan 4)";
      if (slot == 2) return "Vegeta(SSJ -> SSJ2 -> SSJ3 -> SSGod)";
      return "Goku(Base -> SSJ -> SSJ2 -> SSJ3)";
   }
}
