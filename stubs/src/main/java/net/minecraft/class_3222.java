// Stand-in for Minecraft's server player: a name with its offline UUID, no team (white).
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_3222 {
    private final String name;
    private final UUID uuid;
    private final class_2168 source;

    public class_3222(net.minecraft.server.MinecraftServer server, String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.source = new class_2168(server, this);
    }

    public class_2561 method_5477() { return class_2561.method_43470(name); }
    /**
     * Always white; Minecraft gives the team's color when the player is on a team that has one.
     */
    public int method_22861() { return 0xFFFFFF; }
    public UUID method_5667() { return uuid; }
    public String method_5845() { return uuid.toString(); }
    public class_2168 method_5671() { return source; }
}
