package com.example.examplemod.client.survival;

public class SurvivalDbcNativeOpponentRenderHandler {
}
