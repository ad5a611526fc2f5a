package com.example.examplemod.api;

/** Daily/Weekly quest views: the page the native GUI opens on. */
public final class HexDailyWeeklyAPI {

    public static final int VIEW_OVERVIEW = 0;
    public static final int VIEW_DAILY = 1;
    public static final int VIEW_WEEKLY = 2;

    private HexDailyWeeklyAPI() {}

    /** "daily"/"day"/"d", "weekly"/"week"/"w"; anything else is the overview. */
    public static int parseView(String raw) {
        // Case and surrounding spaces are ignored, so " Week " opens the weekly view; null or
        // blank opens the overview.
        String v = raw == null ? "" : raw.trim().toLowerCase();
        if ("daily".equals(v) || "day".equals(v) || "d".equals(v)) return VIEW_DAILY;
        if ("weekly".equals(v) || "week".equals(v) || "w".equals(v)) return VIEW_WEEKLY;
        return VIEW_OVERVIEW;
    }
}
