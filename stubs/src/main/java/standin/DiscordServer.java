// Stand-in for Discord's API: REST and gateway on 127.0.0.1:443, reached by the real JDA and
// discord-webhooks through the hosts file and truststore it writes. It holds one guild, acts as its
// users from its console, and prints and records what the bot does.
package standin;

import java.io.*;
import java.net.InetAddress;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import okhttp3.*;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.*;
import okhttp3.tls.*;
import org.json.*;

public class DiscordServer extends Dispatcher {
    public static final String BOT = "1000", OWNER = "1001", GUILD = "2000", CHANNEL = "3000", OP_CHANNEL = "3001";
    /** One line for everything the bot does, and for what the users do. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final Map<String, String> users = new ConcurrentHashMap<>(Map.of(BOT, "Bot", OWNER, "Owner"));
    private final Map<String, Set<String>> userRoles = new ConcurrentHashMap<>(Map.of(BOT, Set.of("2001")));
    /** The bot's own role is an administrator's. */
    private final List<JSONObject> roles = new CopyOnWriteArrayList<>(List.of(role(GUILD, "@everyone", 0), role("2001", "Bot", 0).put("permissions", "8")));
    private final List<JSONObject> webhooks = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> commands = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(), sequence = new AtomicLong();
    private volatile WebSocket gateway;

    public DiscordServer(Path dir) throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("discord.com").addSubjectAlternativeName("gateway.discord.gg").build();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("discord", certificate.certificate());
        try (OutputStream out = Files.newOutputStream(dir.resolve("discord.p12"))) {
            store.store(out, "changeit".toCharArray());
        }
        Files.writeString(dir.resolve("discord.hosts"), "127.0.0.1 discord.com gateway.discord.gg\n");
        MockWebServer server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    public static void main(String[] args) throws Exception {
        DiscordServer discord = new DiscordServer(Path.of(args.length > 0 ? args[0] : "."));
        System.out.println("Discord stand-in: guild " + GUILD + ", channel " + CHANNEL + ", operator channel " + OP_CHANNEL
                + ", user Owner owns the guild. Lines: say|opsay <user> <text>, slash <user> <command> [option=value ...], role <user> <role>");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 3);
            String[] command = words[words.length - 1].split(" (?=\\w+=)");
            Map<String, String> options = new LinkedHashMap<>();
            for (int i = 1; i < command.length; i++) {
                options.put(command[i].split("=")[0], command[i].substring(command[i].indexOf('=') + 1));
            }
            switch (words.length < 3 ? "" : words[0]) {
                case "say", "opsay" -> discord.say(words[0].equals("say") ? CHANNEL : OP_CHANNEL, words[1], words[2]);
                case "role" -> discord.role(words[1], words[2]);
                case "slash" -> discord.slash(words[1], command[0], options);
                default -> System.out.println("?");
            }
        }
    }

    public void say(String channel, String user, String text) {
        message(channel, user(userId(user)), new JSONObject().put("content", text), null);
    }

    /** The user runs the slash command (registered or not), with the user's current roles. */
    public void slash(String user, String command, Map<String, String> options) {
        JSONArray optionList = new JSONArray();
        options.forEach((name, value) -> optionList.put(new JSONObject().put("name", name).put("type", 3).put("value", value)));
        String id = id();
        log("slash /" + command + " " + options + " by " + user);
        event("INTERACTION_CREATE", new JSONObject().put("id", id).put("application_id", BOT).put("type", 2)
                .put("token", "t" + id).put("guild_id", GUILD).put("channel_id", CHANNEL).put("version", 1)
                .put("channel", new JSONObject().put("id", CHANNEL).put("type", 0)).put("member", member(userId(user)))
                .put("data", new JSONObject().put("name", command).put("type", 1).put("options", optionList)
                        .put("id", commands.containsKey(command) ? commands.get(command).get("id") : id())));
    }

    public void role(String user, String name) {
        roles.stream().filter(role -> role.get("name").equals(name)).forEach(role -> {
            userRoles.get(userId(user)).add(role.getString("id"));
            log("role " + name + " given to " + user);
        });
    }

    public JSONObject webhook(String channel, String name) {
        String id = id();
        JSONObject webhook = new JSONObject().put("id", id).put("type", 1).put("name", name).put("channel_id", channel)
                .put("guild_id", GUILD).put("token", "w" + id).put("user", user(BOT));
        webhooks.add(webhook);
        log("webhook created: " + name + " in " + channel);
        return webhook;
    }

    /** Waits up to ten seconds for a log line holding the text, and returns it. */
    public String await(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            for (String line : log) {
                if (line.contains(text)) {
                    return line;
                }
            }
        }
        throw new IllegalStateException("Discord stand-in did not see: " + text);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(new Gateway());
        }
        String[] path = request.getPath().replaceFirst("^/api/v\\d+", "").replaceFirst("\\?.*", "").split("/");
        String body = request.getBody().readUtf8();
        JSONObject in = new JSONObject(body.contains("{") ? body.substring(body.indexOf('{'), body.lastIndexOf('}') + 1) : "{}");
        Object reply = "{}";
        switch (request.getMethod() + String.join("/", path).replaceAll("/(\\d+|[tw]\\d+)(?=/|$)", "/#")) {
            case "GET/users/@me" -> reply = user(BOT);
            case "GET/channels/#/webhooks" -> reply = new JSONArray(webhooks.stream().filter(w -> w.get("channel_id").equals(path[2])).toList());
            case "POST/channels/#/webhooks" -> reply = webhook(path[2], in.getString("name"));
            case "POST/channels/#/messages" -> reply = message(path[2], user(BOT), in, null);
            case "POST/guilds/#/roles" -> {
                roles.add((JSONObject) (reply = role(id(), in.getString("name"), in.optInt("color"))));
                log("role created: " + in.getString("name") + " color " + Integer.toHexString(in.optInt("color")));
            }
            case "POST/applications/#/guilds/#/commands" -> {
                JSONObject old = commands.put(in.getString("name"), in);
                reply = in.put("id", old != null ? old.get("id") : id()).put("application_id", BOT).put("guild_id", GUILD).put("version", id());
                StringBuilder line = new StringBuilder("command registered: /" + in.get("name") + " \"" + in.get("description") + "\"");
                for (Object option : in.optJSONArray("options") != null ? in.getJSONArray("options") : new JSONArray()) {
                    line.append(", ").append(((JSONObject) option).get("name")).append(": \"").append(((JSONObject) option).get("description")).append('"');
                }
                log(line.toString());
            }
            case "GET/applications/#/guilds/#/commands" -> reply = new JSONArray(commands.values());
            case "DELETE/applications/#/guilds/#/commands/#" -> commands.values().stream().filter(c -> c.get("id").equals(path[6])).toList()
                    .forEach(command -> log("command deleted: /" + commands.remove(command.getString("name")).get("name")));
            // The callback's body is ignored and nothing is logged, whereas Discord shows that
            // response to the user. Only follow-ups through POST /webhooks/<application
            // id>/<token> are logged as replies.
            case "POST/interactions/#/#/callback" -> { }
            case "POST/webhooks/#/#" -> {
                if (path[2].equals(BOT)) {
                    log("reply" + ((in.optInt("flags") & 64) != 0 ? " ephemeral" : "") + ": " + in.optString("content"));
                    reply = messageJson(CHANNEL, user(BOT), in);
                } else {
                    JSONObject webhook = webhooks.stream().filter(w -> w.get("id").equals(path[2])).findFirst().orElseThrow();
                    reply = message(webhook.getString("channel_id"), user(path[2]).put("username", in.optString("username")), in, path[2]);
                }
            }
            // Any route outside this switch gets 404 here, where Discord would serve it.
            default -> {
                log("not served: " + request.getMethod() + " " + request.getPath());
                return new MockResponse().setResponseCode(404);
            }
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString());
    }

    /** Posts the message, and echoes it on the gateway as Discord does. */
    private JSONObject message(String channel, JSONObject author, JSONObject in, String webhookId) {
        StringBuilder line = new StringBuilder("message in " + channel + (webhookId != null ? " via webhook" : "") + " by "
                + author.get("username") + (author.getBoolean("bot") ? " (bot)" : "") + ": " + in.optString("content"));
        for (Object embed : in.optJSONArray("embeds") != null ? in.getJSONArray("embeds") : new JSONArray()) {
            line.append(" embed ").append(new JSONObject(((JSONObject) embed).put("type", "rich"), "title", "description", "color", "thumbnail", "footer"));
        }
        log(line.toString());
        JSONObject message = messageJson(channel, author, in).put("webhook_id", webhookId);
        event("MESSAGE_CREATE", webhookId != null ? message : message.put("member", member(author.getString("id"))));
        return message;
    }

    private JSONObject messageJson(String channel, JSONObject author, JSONObject in) {
        return new JSONObject(in.toMap()).put("id", id()).put("channel_id", channel).put("guild_id", GUILD).put("type", 0)
                .put("content", in.optString("content")).put("tts", false).put("mention_everyone", false).put("pinned", false)
                .put("attachments", new JSONArray()).put("embeds", in.optJSONArray("embeds") != null ? in.get("embeds") : new JSONArray())
                .put("mentions", new JSONArray()).put("mention_roles", new JSONArray()).put("author", author).put("timestamp", Instant.now().toString());
    }

    private String userId(String name) {
        String id = users.entrySet().stream().filter(e -> e.getValue().equals(name)).map(Map.Entry::getKey).findFirst().orElseGet(this::id);
        users.putIfAbsent(id, name);
        userRoles.computeIfAbsent(id, i -> ConcurrentHashMap.newKeySet());
        return id;
    }

    private JSONObject user(String id) {
        return new JSONObject().put("id", id).put("username", users.getOrDefault(id, "Webhook")).put("discriminator", "0000")
                .put("bot", id.equals(BOT) || !users.containsKey(id)).put("avatar", id.equals(BOT) ? "0123456789abcdef" : JSONObject.NULL);
    }

    private JSONObject member(String id) {
        return new JSONObject().put("user", user(id)).put("roles", userRoles.getOrDefault(id, Set.of())).put("joined_at", "2020-01-01T00:00:00Z");
    }

    private static JSONObject role(String id, String name, int color) {
        return new JSONObject().put("id", id).put("name", name).put("color", color).put("permissions", "0").put("position", 0);
    }

    /**
     * Uses Discord's epoch and 22-bit shift, but the low bits are one running counter, not
     * Discord's worker, process and per-millisecond increment.
     */
    private String id() {
        return String.valueOf(((System.currentTimeMillis() - 1420070400000L) << 22) + ids.incrementAndGet());
    }

    private void log(String line) {
        System.out.println("[Discord] " + line);
        log.add(line);
    }

    private void event(String type, JSONObject data) {
        gateway.send(new JSONObject().put("op", 0).put("t", type).put("s", sequence.incrementAndGet()).put("d", data).toString());
    }

    private class Gateway extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            gateway = webSocket;
            webSocket.send("{\"op\":10,\"d\":{\"heartbeat_interval\":40000}}");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JSONObject in = new JSONObject(text);
            // Only ops 1, 2 and 3 (heartbeat, identify, presence update) are handled; any other
            // op, such as resume, gets no answer, where Discord would reply.
            if (in.getInt("op") == 1) {
                webSocket.send("{\"op\":11}");
            } else if (in.getInt("op") == 2) {
                log("bot logged in");
                event("READY", new JSONObject().put("v", 10).put("user", user(BOT)).put("session_id", "session")
                        .put("guilds", new JSONArray().put(new JSONObject().put("id", GUILD).put("unavailable", true)))
                        .put("private_channels", new JSONArray()).put("application", new JSONObject().put("id", BOT).put("flags", 0)));
                JSONArray channels = new JSONArray();
                for (String channel : List.of(CHANNEL, OP_CHANNEL)) {
                    channels.put(new JSONObject().put("id", channel).put("type", 0).put("name", channel).put("position", 0).put("permission_overwrites", new JSONArray()));
                }
                event("GUILD_CREATE", new JSONObject().put("id", GUILD).put("name", "Guild").put("owner_id", OWNER).put("member_count", 2)
                        .put("afk_timeout", 300).put("roles", roles).put("members", new JSONArray().put(member(BOT))).put("channels", channels)
                        .put("threads", new JSONArray()).put("voice_states", new JSONArray()).put("emojis", new JSONArray())
                        .put("stickers", new JSONArray()).put("guild_scheduled_events", new JSONArray()));
            } else if (in.getInt("op") == 3) {
                JSONArray activities = in.getJSONObject("d").optJSONArray("activities");
                log("status: " + (activities == null || activities.isEmpty() ? "" : activities.getJSONObject(0).optString("state")));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            log("bot disconnected");
            Executors.newSingleThreadScheduledExecutor().schedule(() -> webSocket.close(1000, null), 1, TimeUnit.SECONDS);
        }
    }
}
