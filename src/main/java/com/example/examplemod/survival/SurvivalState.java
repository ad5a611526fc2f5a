/*
 * States a survival run can be in, from idle through to completion or failure.
 */
package com.example.examplemod.survival;

public enum SurvivalState {
    IDLE,
    LOBBY,
    PRE_FIGHT,
    FIGHTING,
    ROUND_COMPLETE,
    INTERMISSION,
    RUN_COMPLETE,
    FAILED
}
