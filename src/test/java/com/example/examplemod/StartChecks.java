package com.example.examplemod;

import static org.junit.Assert.assertTrue;

import hexhost.Host;

final class StartChecks {
    private StartChecks() {}

    static void assertClean(Host host) {
        String log = String.join("\n", host.startLog);
        // The exact ready line, with the packet range and the reserved discriminator, must appear
        // in the start log.
        assertTrue(log, log.contains("[HexColorText] HexFracNet ready (packets 0-61; discriminator 31 reserved)."));
        // Any skipped or failed registration, or any exception in the start log, fails the start.
        assertTrue(log, !log.contains("Registration skipped") && !log.contains("registration failed") && !log.contains("Exception"));
        for (String command : new String[] {"hexblockscan", "hexdata", "hexquests", "hexhub", "hexhubserver", "hex"}) {
            // Each command must be registered on the server's command manager.
            assertTrue(command, host.server.func_71187_D().func_71555_a().containsKey(command));
        }
    }
}
