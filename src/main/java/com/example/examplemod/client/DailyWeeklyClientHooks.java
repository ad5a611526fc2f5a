package com.example.examplemod.client;

public class DailyWeeklyClientHooks {
    public static void register() {}
}
