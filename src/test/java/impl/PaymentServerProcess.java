/*
 * Starts the payment server from stubs/server/PaymentServer.java in a child JVM, once per test
 * JVM, and points this JVM's trust store at the file the server names. url() is synchronized and
 * caches the address in a static field, so later calls return it without starting another process.
 * The child's output is echoed until it prints a line starting with "PaymentServer ", and that
 * line supplies both the URL and the trust store path.
 */
package impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts the payment server stand-in (stubs/server/PaymentServer.java) once for the test JVM and
 * gives the JVM its trust store, as the README's commands do for a run.
 */
public final class PaymentServerProcess {

    public static final String TOKEN = "0123456789ABCDEF";
    private static String url;

    private PaymentServerProcess() {
    }

    public static synchronized String url() throws Exception {
        if (url == null) {
            String java = new File(System.getProperty("java.home"), "bin/java").getPath();
            // The server gets "0" and TOKEN as arguments; the address is read from its output, not
            // fixed here. Stderr is merged into the stream read below.
            Process process = new ProcessBuilder(java, "stubs/server/PaymentServer.java", "0", TOKEN)
                    .redirectErrorStream(true).start();
            // Kills the child process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = out.readLine()) != null && !line.startsWith("PaymentServer ")) {
                System.out.println(line);
            }
            // A null line means the output ended before the start line appeared.
            if (line == null) {
                throw new IllegalStateException("payment server did not start");
            }
            // Space-separated fields: the second is the URL, and the third is "truststore="
            // followed by the path, whose prefix is cut off.
            String[] parts = line.split(" ");
            url = parts[1];
            System.setProperty("javax.net.ssl.trustStore", parts[2].substring("truststore=".length()));
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // A daemon thread keeps echoing the server's later output without keeping the test JVM
            // alive.
            Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
            drain.setDaemon(true);
            drain.start();
        }
        return url;
    }
}
