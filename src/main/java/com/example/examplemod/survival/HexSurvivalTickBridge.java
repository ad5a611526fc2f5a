package com.example.examplemod.survival;

/**
 * Advances the survival tick counter and forwards the tick to the encounter controller.
 */
public final class HexSurvivalTickBridge {
    private HexSurvivalTickBridge() {
    }

    public static void onServerTick() {
        // The counter advances first, so the controller reads this tick's value.
        HexSurvivalManager.INSTANCE.tick();
        HexSurvivalEncounterController.onServerTick();
    }
}
