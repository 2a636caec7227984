/*
 * Keeps the AdServer in a static field, so every test class and instance using this rule shares
 * the server started by the first before call.
 */
package adnetwork;

import org.junit.rules.ExternalResource;

import adserver.AdServer;

/**
 * The ad server stand-in (the SDK's hosts reach it through the JVM's hosts file), started once and
 * kept for the run: it listens on port 443, which only one server can hold.
 */
public class AdServerRule extends ExternalResource {
    private static AdServer server;

    public AdServer server() {
        return server;
    }

    @Override
    protected void before() throws Exception {
        // Starting only when none exists avoids a second start on the held port. The shutdown hook
        // stops the server when the JVM exits, since the rule has no after step.
        if (server == null) {
            server = AdServer.start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
    }
}
