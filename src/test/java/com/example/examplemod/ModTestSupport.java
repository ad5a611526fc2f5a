package com.example.examplemod;

import java.io.File;
import java.util.List;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;

/** Starts the mod the way the host console does; each test class runs in a JVM of its own. */
public final class ModTestSupport {
    private ModTestSupport() {}

    public static Host start(Side side) {
        return Host.start(side, configDir());
    }

    /** A new config dir, for a test that puts a file in it before the start. */
    public static File configDir() {
        // nanoTime gives a fresh name each call; the directory is not created here, and
        // deleteOnExit removes it only if it is empty at exit.
        File config = new File(System.getProperty("java.io.tmpdir"), "hexcolortext-test-" + System.nanoTime());
        config.deleteOnExit();
        return config;
    }

    /** Runs host lines and returns all they printed, one string. */
    public static String run(Host host, String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            // Every printed line ends with a newline, so tests can match text across line breaks.
            List<String> out = host.run(line);
            for (String s : out) sb.append(s).append('\n');
        }
        return sb.toString();
    }
}
