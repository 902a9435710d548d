package com.ralvobex.rakuen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The start: runs the app in Robolectric against the server stand-in, prints the first screen,
 * then reads commands from standard input, one a line, and prints the screen after each until
 * quit or the end of input. Not a test (the name keeps Surefire away); see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // A run may set the server's content with -Dserver.<name>=<value> (see README).
        AppHost host = new AppHost(server -> {
            server.inspectCode = Integer.getInteger("server.inspectCode", 0);
            server.updateMessage = System.getProperty("server.updateMessage");
            server.updateUrl = System.getProperty("server.updateUrl");
            server.reject = Boolean.getBoolean("server.reject");
            server.initMessage = System.getProperty("server.initMessage");
            server.checkFunction = Integer.getInteger("server.checkFunction", 0);
            server.prices.put(1, Integer.getInteger("server.searchPrice", 0));
            String provisional = System.getProperty("server.provisional");
            if (provisional != null) server.addProvisional(provisional.split(":")[0], provisional.split(":")[1]);
        });
        out.print(host.screen());
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.isBlank()) continue;
            out.println("> " + line);
            try {
                out.print(host.run(line));
            } catch (Exception e) {
                out.println("error: " + e);
                out.print(host.screen());
            }
        }
        host.close();
    }
}
