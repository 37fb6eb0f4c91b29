// Stand-in for Minecraft's player manager: the player list, bans, joins, leaves and broadcasts.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final List<class_3222> field_14351 = new ArrayList<>();
    protected final int field_14347;
    private final MinecraftServer field_14360;
    final Set<String> banned = new HashSet<>();

    public class_3324(MinecraftServer server, class_7780<class_7659> registryManager, class_29 saveHandler, int maxPlayers) {
        field_14360 = server;
        field_14347 = maxPlayers;
    }

    /** The console's "join name": refused for a banned name. */
    public void join(String name) {
        if (banned.contains(name)) {
            System.out.println(name + " is banned from this server");
        } else if (method_14566(name) == null) {
            method_14570(new class_2535(), new class_3222(field_14360, name), new class_8792());
        }
    }

    public void method_14570(class_2535 connection, class_3222 player, class_8792 clientData) {
        field_14351.add(player);
        method_43514(class_2561.method_43470(player.method_5477().getString() + " joined the game"), false);
    }

    public void method_14611(class_3222 player) {
        field_14351.remove(player);
        method_43514(class_2561.method_43470(player.method_5477().getString() + " left the game"), false);
    }

    public class_3222 method_14566(String name) {
        return field_14351.stream().filter(p -> p.method_5477().getString().equals(name)).findFirst().orElse(null);
    }

    /**
     * Broadcasts: a system message (printed as game chat after the thread's name, as the server
     * log shows it), a player's chat, a command source's message.
     */
    public void method_43514(class_2561 message, boolean overlay) {
        System.out.println("[" + Thread.currentThread().getName() + "] " + message.getString());
    }

    public void method_43512(class_7471 message, class_3222 sender, class_2556.class_7602 params) {
        method_43514(class_2561.method_43470(String.format(params.format, sender.method_5477().getString(), message.method_46291().getString())), false);
    }

    public void method_44166(class_7471 message, class_2168 source, class_2556.class_7602 params) {
        method_43514(class_2561.method_43470(String.format(params.format, source.method_9214(), message.method_46291().getString())), false);
    }
}
