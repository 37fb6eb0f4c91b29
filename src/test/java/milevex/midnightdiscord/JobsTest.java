package milevex.midnightdiscord;

import static org.junit.jupiter.api.Assertions.*;
import static standin.DiscordServer.*;

import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.Map;
import net.fabricmc.loader.Launcher;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.*;
import standin.DiscordServer;

/** Every job, in one server's life: the mod loaded as the loader stand-in loads it, against the Discord stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest {
    static final ByteArrayOutputStream GAME = new ByteArrayOutputStream();
    static DiscordServer discord;
    static MinecraftServer server;

    /** Starts the Discord stand-in, writes the config and catches what the server prints. */
    static void start(String config) throws Exception {
        discord = new DiscordServer(Path.of("."));
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config", "midnightdiscord.json"), "{\"botToken\":\"t\",\"channelId\":\"3000\",\"operatorChannelId\":\"3001\"," + config + "}");
        System.setOut(new PrintStream(GAME, true));
        System.setErr(System.out);
    }

    /**
     * Polls every 100 ms for at most 100 rounds, about ten seconds, then asserts, so a timeout
     * fails with the awaited text as its message.
     */
    static void awaitGame(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !GAME.toString().contains(text); i++) {
            Thread.sleep(100);
        }
        assertTrue(GAME.toString().contains(text), text);
    }

    /**
     * Counts matching log lines at once, without waiting, so a zero proves absence only for posts
     * that would already have been logged.
     */
    static long seen(String text) {
        return discord.log.stream().filter(line -> line.contains(text)).count();
    }

    @BeforeAll
    static void launch() throws Exception {
        start("\"guildId\":\"2000\",\"enableOperatorChannel\":true");
        Launcher.loadMods();
        server = new MinecraftServer();
    }

    @Test @Order(1)
    void startUpAndServerOnline() throws Exception {
        discord.await("role created: Op color 7f0000");
        discord.await("command registered: /kick");
        discord.await("command registered: /ban");
        discord.await("command registered: /stop");
        assertTrue(discord.await("command registered: /console").contains("Runs a command on the server"));
        discord.await("webhook created: Minecraft Hook in 3000");
        String online = discord.await("\"title\":\"Server Online!\"");
        assertTrue(online.contains("Running version 1.20.4") && online.contains("avatars/1000/") && online.contains("\"color\":65280"), online);
        discord.await("status: 0 Players playing on 1.20.4");
    }

    @Test @Order(2)
    void playersToDiscord() throws Exception {
        server.console("join Steve");
        assertTrue(discord.await("Has joined the game").contains("\"title\":\"Steve\""));
        discord.await("status: 1 Players");
        server.console("chat Steve hello");
        discord.await("via webhook by Steve (bot): hello");
        server.console("chat Steve /me waves");
        assertTrue(discord.await("\"title\":\"waves\"").contains("via webhook by Steve"));
        server.console("say from the console");
        // Join messages are off only while Alex joins and leaves, so the status still counts 2
        // players but no embed titled Alex may appear (checked at the end).
        DiscordConfig.sendJoinMessages = false;
        server.console("join Alex");
        discord.await("status: 2 Players");
        server.console("leave Alex");
        DiscordConfig.sendJoinMessages = true;
        server.console("leave Steve");
        // class_3222 derives the UUID in this avatar link from the name alone, so the expected
        // link is the same on every run.
        assertTrue(discord.await("Has left the game").contains("mc-heads.net/avatar/5627dd98-e6be-3c21-b8a8-e92344183641"));
        // Alex\" would match an embed title "Alex". The console's /say must not reach Discord
        // either.
        assertEquals(0, seen("Alex\"") + seen("from the console"));
    }

    @Test
    void formattingMarkers() {
        String[][] cases = {{"**hi**", "1000"}, {"*hi*", "0100"}, {"~~hi~~", "0010"}, {"__hi__", "0001"}, {"***hi***", "1100"}, {"hi", "0000"}};
        for (String[] c : cases) {
            // Each code lists bold, italic, strikethrough and underlined in that order, e.g.
            // "0100" builds an italic style and expects *hi*.
            class_2583 style = new class_2583(c[1].charAt(0) == '1', c[1].charAt(1) == '1', c[1].charAt(2) == '1', c[1].charAt(3) == '1');
            assertEquals(c[0], MidnightDiscord.applyDiscordFormatting(class_2561.method_43470("hi").method_10862(style)));
        }
    }

    @Test @Order(3)
    void discordToGame() throws Exception {
        discord.say(CHANNEL, "Alice", "hi all");
        awaitGame("[Discord] <Alice> hi all");
        DiscordConfig.discordMessagePrefix = false;
        discord.say(OP_CHANNEL, "Alice", "elsewhere");
        discord.say(CHANNEL, "Alice", "no prefix");
        awaitGame("<Alice> no prefix");
        // Fails if the operator channel's message reached the game, if any line came back with the
        // prefix (Steve's relayed chat, the bot's own posts), or if the last line kept the prefix
        // after it was turned off.
        assertFalse(GAME.toString().matches("(?s).*(<Alice> elsewhere|\\[Discord] <(Steve|Bot|Alice> no)).*"), GAME.toString());
    }

    @Test @Order(4)
    void slashCommands() throws Exception {
        server.console("join Steve");
        discord.slash("Owner", "kick", Map.of("player", "Steve"));
        // Owning the guild is not enough; Owner has no Op role yet.
        discord.await("reply ephemeral: You must be an operator to use that command.");
        discord.role("Owner", "Op");
        discord.slash("Owner", "nope", Map.of());
        discord.await("reply ephemeral: Command not found");
        discord.slash("Owner", "kick", Map.of());
        discord.await("reply ephemeral: User not given.");
        discord.slash("Owner", "console", Map.of());
        discord.await("reply ephemeral: Command not given");
        discord.role("Alice", "Op");
        discord.slash("Alice", "kick", Map.of("player", "Steve", "reason", "too loud"));
        discord.await("reply: Kicking Player");
        // The feedback shows in the game output, and the leave line carries the printing thread's
        // name, which shows the kick ran on the server thread.
        awaitGame("Kicked Steve: too loud");
        awaitGame("[Server thread] Steve left the game");
        assertNull(server.method_3760().method_14566("Steve"));
        server.console("join Griefer");
        discord.slash("Owner", "ban", Map.of("player", "Griefer"));
        discord.await("reply: Banning Player");
        awaitGame("Griefer left the game");
        server.console("join Griefer");
        awaitGame("Griefer is banned");
        // A console command that fails: its error comes back as an ephemeral reply, and the
        // command is echoed in the server's output.
        discord.slash("Owner", "console", Map.of("command", "kick Nobody"));
        discord.await("reply: Attempting Execution");
        discord.await("reply ephemeral: No player was found");
        awaitGame("[Server] /kick Nobody");
        // Giving Op to users must not create another role; only the start-up one exists.
        assertEquals(1, seen("role created"));
    }

    @Test @Order(5)
    void operatorChannel() throws Exception {
        // The console's kick feedback from test 4, posted to operator channel 3001 with the title
        // Server and the bot's avatar.
        String console = discord.await("\"description\":\"Kicked Steve: too loud\"");
        assertTrue(console.contains("in 3001") && console.contains("\"title\":\"Server\"") && console.contains("avatars/1000/"), console);
        server.console("join Steve");
        server.console("chat Steve /ban Ghost");
        String player = discord.await("\"description\":\"Banned Ghost: By an operator\"");
        assertTrue(player.contains("\"title\":\"Steve\"") && player.contains("mc-heads.net/avatar/"), player);
        // Hidden is banned while the channel is off. Shown is awaited before counting, which gives
        // a late Hidden post time to be logged.
        DiscordConfig.enableOperatorChannel = false;
        server.console("ban Hidden");
        DiscordConfig.enableOperatorChannel = true;
        server.console("ban Shown");
        discord.await("Banned Shown");
        assertEquals(0, seen("Banned Hidden"));
    }

    @Test @Order(6)
    void stopCommand() throws Exception {
        discord.slash("Owner", "stop", Map.of());
        discord.await("reply: Closing Server...");
        assertTimeoutPreemptively(Duration.ofSeconds(10), server::awaitStop);
        assertTrue(discord.await("\"title\":\"Server Offline\"").contains("Server Closed."));
        // Every command registered in test 1 must be deleted on shutdown.
        for (String command : new String[] {"kick", "ban", "stop", "console"}) {
            discord.await("command deleted: /" + command);
        }
        discord.await("bot disconnected");
    }
}
