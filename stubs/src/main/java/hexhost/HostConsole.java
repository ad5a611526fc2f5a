/**
 * Stand-in host console: starts the mod the way Forge would (see {@link Host}) and reads host lines from
 * standard input, printing what the player is told, the text drawn and the packets sent.
 * Usage: HostConsole [client|server]   (default client: an integrated server with its client)
 */
package hexhost;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import cpw.mods.fml.relauncher.Side;

public final class HostConsole {
    private HostConsole() {}

    public static void main(String[] args) throws Exception {
        Side side = args.length > 0 && "server".equalsIgnoreCase(args[0]) ? Side.SERVER : Side.CLIENT;
        File config = new File(System.getProperty("hexhost.config", "run/config"));
        Host host = Host.start(side, config);
        System.out.println("[Host] Ready. Type help for the host lines, quit to stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while (true) {
            System.out.print("> ");
            System.out.flush();
            if ((line = in.readLine()) == null || "quit".equalsIgnoreCase(line.trim())) break;
            for (String out : host.run(line)) System.out.println(out);
        }
    }
}
