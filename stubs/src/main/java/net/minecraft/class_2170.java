// Stand-in for Minecraft's command manager, with the commands kick, ban, say, me and stop.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2170 {
    /** executeWithPrefix: runs "/name args" (the slash is optional) as the source. */
    public void method_44252(class_2168 source, String command) {
        String[] args = command.replaceFirst("^/", "").split(" ", 3);
        MinecraftServer server = source.method_9211();
        class_3324 players = server.method_3760();
        String rest = args.length > 1 ? command.substring(command.indexOf(' ') + 1) : "";
        switch (args[0]) {
            case "say", "me" -> players.method_44166(new class_7471(class_2561.method_43470(rest)), source,
                    new class_2556.class_7602(args[0].equals("me") ? "* %s %s" : "[%s] %s"));
            case "kick", "ban" -> {
                class_3222 player = players.method_14566(args[1]);
                if (args[0].equals("ban")) {
                    players.banned.add(args[1]);
                } else if (player == null) {
                    source.method_9213(class_2561.method_43470("No player was found"));
                    return;
                }
                if (player != null) {
                    players.method_14611(player);
                }
                String reason = args.length > 2 ? args[2] : "By an operator";
                Supplier<class_2561> feedback = () -> class_2561.method_43470(
                        (args[0].equals("ban") ? "Banned " : "Kicked ") + args[1] + ": " + reason);
                source.method_9226(feedback, true);
            }
            case "stop" -> {
                source.method_9226(() -> class_2561.method_43470("Stopping the server"), true);
                server.method_3747(false);
            }
            // Minecraft reports this as an unknown or incomplete command and shows where the error
            // is; this stub sends "Unknown command: " followed by the name.
            default -> source.method_9213(class_2561.method_43470("Unknown command: " + args[0]));
        }
    }
}
