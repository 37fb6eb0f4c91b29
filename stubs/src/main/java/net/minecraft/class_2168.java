// Stand-in for Minecraft's server command source: the console's (no player) or a player's.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public String method_9214() { return player == null ? "Server" : player.method_5477().getString(); }
    public boolean method_43737() { return player != null; }
    public class_3222 method_44023() { return player; }
    public MinecraftServer method_9211() { return server; }

    /** sendFeedback: the supplier is asked for the text that goes to the source's output. */
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        method_9213(feedbackSupplier.get());
    }

    /** sendError; feedback ends here too: the console's goes to the server's output, a player's is printed. */
    public void method_9213(class_2561 message) {
        if (player == null) {
            server.method_43496(message);
        } else {
            System.out.println("[to " + method_9214() + "] " + message.getString());
        }
    }
}
