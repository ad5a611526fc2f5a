package com.example.examplemod.client.swim;

public class ModernSwimmingClientHandler {
    public static void register() {}
}
