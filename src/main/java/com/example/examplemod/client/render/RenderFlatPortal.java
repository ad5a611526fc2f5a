package com.example.examplemod.client.render;

public class RenderFlatPortal {
    public static int RENDER_ID = -1;

    public static void register() {}
}
