package milevex.midnightdiscord;

import static milevex.midnightdiscord.JobsTest.*;
import static org.junit.jupiter.api.Assertions.*;
import static standin.DiscordServer.*;

import java.time.Duration;
import java.util.Map;
import milevex.midnightdiscord.commands.BotCommands;
import net.fabricmc.loader.Launcher;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

/** Start-up with a guild id that names no guild, stop and console off, and the webhook already there. */
class StartUpRulesTest {
    @Test
    void startsWithoutTheGuild() throws Exception {
        start("\"guildId\":\"9999\",\"enableStopCommand\":false,\"enableDiscordConsole\":false");
        // Made before the mod loads, so the single "webhook created" counted later is this one and
        // none was added.
        discord.webhook(CHANNEL, "Minecraft Hook");
        Launcher.loadMods();
        discord.say(CHANNEL, "Alice", "too early");
        discord.slash("Alice", "kick", Map.of());
        discord.await("reply ephemeral: Command not found");
        server = new MinecraftServer();
        discord.await("\"title\":\"Server Online!\"");
        server.console("join Steve");
        server.console("chat Steve hello");
        discord.await("via webhook by Steve (bot): hello");
        assertEquals(1, seen("webhook created"));
        assertEquals(0, seen("command registered") + seen("role created"));
        assertFalse(GAME.toString().matches("(?s).*(<Alice> too early|Exception).*"), GAME.toString());

        BotCommands.register(MidnightDiscord.getBot().getGuildById(GUILD));
        discord.await("command registered: /ban");
        // With stop and console off, registering on the served guild must add only kick and ban;
        // the pause lets any extra registration arrive before counting.
        Thread.sleep(1000);
        assertEquals(2, seen("command registered"));

        server.console("stop");
        assertTimeoutPreemptively(Duration.ofSeconds(10), server::awaitStop);
        // 16711680 is 0xFF0000, red.
        assertTrue(discord.await("\"title\":\"Server Offline\"").contains("\"color\":16711680"));
        discord.await("bot disconnected");
    }
}
