/*
 * Defines a class with no members, so it holds no state.
 */
package com.example.examplemod.client.hud;

public class HexLightHudOverlay {
}
