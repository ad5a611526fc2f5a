package com.example.examplemod.server;

import com.example.examplemod.network.HexHubNet;

import cpw.mods.fml.common.Loader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

/**
 * The server feed that the Hex Hub shows in its server mode, kept in config/hexcolortext-hubserver.txt:
 * a line "[Title]" starts a post, the lines under it are its text, lines starting with '#' are comments.
 */
public final class HexHubServerFeed {
    private static final String FILE_NAME = "hexcolortext-hubserver.txt";

    /**
     * Volatile and replaced whole, so readers see either the old list or the new one, never a
     * partial parse.
     */
    private static volatile List<String> posts = Collections.emptyList();
    private static volatile String status = "not loaded";

    private HexHubServerFeed() {}

    public static File getConfigFile() {
        return new File(Loader.instance().getConfigDir(), FILE_NAME);
    }

    /** Reads the feed file again; on an error the feed already loaded stays and the status says why. */
    public static synchronized boolean reload() {
        File file = getConfigFile();
        if (!file.isFile()) {
            // Every failure returns before posts is assigned, so the last good feed stays in
            // place.
            status = "no feed file at " + file.getAbsolutePath();
            return false;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = "could not read " + file.getName() + ": " + e;
            return false;
        }
        List<String> read = new ArrayList<String>();
        StringBuilder post = null;
        for (int i = 0; i < lines.size(); i++) {
            // Lines are trimmed, so indentation and blank lines inside a post are lost.
            String line = lines.get(i).trim();
            if (line.length() == 0 || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                // "[]" is rejected. "[x]" is the shortest accepted title.
                if (!line.endsWith("]") || line.length() < 3) {
                    status = "line " + (i + 1) + ": a title must be written [Title]";
                    return false;
                }
                // A new title closes the previous post.
                if (post != null) read.add(post.toString());
                post = new StringBuilder(line.substring(1, line.length() - 1).trim());
            } else if (post == null) {
                status = "line " + (i + 1) + ": text before the first [Title]";
                return false;
            } else {
                // The lines "[News]", "Hello", "World" give the post "News\nHello\nWorld".
                post.append('\n').append(line);
            }
        }
        // The last post has no following title to close it.
        if (post != null) read.add(post.toString());
        posts = Collections.unmodifiableList(read);
        status = read.size() + " post(s) from " + file.getName();
        System.out.println("[HexColorText] HexHub server feed: " + status);
        return true;
    }

    /** Sends the feed to every player online. */
    public static void broadcast() {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null || server.func_71203_ab() == null) return;
        // Sending works on a copy of the online player list.
        List players = new ArrayList(server.func_71203_ab().field_72404_b);
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i) instanceof EntityPlayerMP) HexHubNet.sendFeed((EntityPlayerMP) players.get(i));
        }
    }

    public static String getStatusText() { return status; }

    /** The posts, each "Title" then its text lines, joined by '\n'. */
    public static List<String> getPosts() { return posts; }
}
