package com.example.examplemod.client.render;

public class RenderHexPortalDecor {
    public static int RENDER_ID = -1;

    public static void register() {}
}
