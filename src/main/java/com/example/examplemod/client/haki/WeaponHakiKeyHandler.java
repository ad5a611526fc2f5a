package com.example.examplemod.client.haki;

public class WeaponHakiKeyHandler {
    public static void register() {}
}
