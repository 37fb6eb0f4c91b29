/*
 * Holds the mod's process-wide Discord state in static fields and hands it out through lazy
 * getters: the JDA client, the main and operator text channels, the relay webhook and its client,
 * and the Minecraft server reference. Each getter builds or looks up its object on first call and
 * returns the cached one afterwards. start records the server, marks the bridge active and makes
 * sure the webhook exists. stop announces the shutdown, removes the guild's slash commands and
 * shuts the client down. Helpers turn styled chat text into Discord markdown and supply the embed
 * icon and timestamp.
 */
package milevex.midnightdiscord;

import club.minnced.discord.webhook.WebhookClient;
import club.minnced.discord.webhook.WebhookClientBuilder;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.Webhook;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.interactions.commands.Command;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MidnightDiscord {

    public static final Logger LOGGER = LoggerFactory.getLogger("Midnight Discord");
    private static MinecraftServer SERVER;
    private static Boolean isActive = false;

    private static JDA BOT;
    private static TextChannel Channel;
    private static TextChannel OpChannel;
    private static Webhook MinecraftHook;
    private static WebhookClient WebClient;

    /**
     * getHook runs here so the webhook is found or created at startup rather than on first use.
     */
    public static void start(MinecraftServer server){
        isActive = true;
        SERVER = server;
        getHook();
    }
    public static void stop(){
        EmbedBuilder eb = new EmbedBuilder();
        eb.setTitle("Server Offline");
        eb.setColor(Color.RED);
        eb.setDescription("Server Closed.");
        eb.setThumbnail(getIconURL());
        eb.setFooter(getFormattedTime());
        getChannel().sendMessageEmbeds(eb.build()).queue();
        Guild guild = getBot().getGuildById(DiscordConfig.guildId);
        if (guild != null){
            // complete() blocks until the list arrives, so every registered command is known
            // before the deletions are queued.
            List<Command> commands = guild.retrieveCommands().complete();
            for (Command command : commands){
              command.delete().queue();
            }
        }
        isActive = false;
        getBot().shutdown();
    }
    /**
     * Returns false until start() has run.
     */
    public static Boolean isOnline(){
        return isActive;
    }
    public static MinecraftServer getServer(){
        return SERVER;
    }

    public static JDA getBot(){
        if (BOT == null){
            // Built once with these intents. build() returns before login finishes, which is why
            // the initializer calls awaitReady before using the client.
            BOT = JDABuilder.createDefault(DiscordConfig.botToken).
                    enableIntents(
                        GatewayIntent.MESSAGE_CONTENT,
                        GatewayIntent.GUILD_WEBHOOKS,
                        GatewayIntent.GUILD_MESSAGE_REACTIONS,
                        GatewayIntent.GUILD_MEMBERS,
                        GatewayIntent.GUILD_MESSAGES,
                        GatewayIntent.GUILD_MESSAGE_TYPING,
                        GatewayIntent.GUILD_MODERATION)
                .build();
        }
        return BOT;
    }

    public static TextChannel getChannel(){
        if (Channel == null){
            // Reads the BOT field directly, so getBot must have run first. A lookup that finds no
            // channel leaves the field null, and the next call tries again.
            Channel = BOT.getTextChannelById(DiscordConfig.channelId);
        }
        return Channel;
    }
    public static TextChannel getOpChannel(){
        if (OpChannel == null){
            OpChannel = BOT.getTextChannelById(DiscordConfig.operatorChannelId);
        }
        return OpChannel;
    }

    public static Webhook getHook(){
        if (MinecraftHook != null){
            return MinecraftHook;
        }
        // Blocking fetch of the channel's webhooks. The first one whose name equals webhookName
        // exactly is reused; otherwise a new one is created and awaited.
        List<Webhook> hooks = getChannel().retrieveWebhooks().complete();
        for (int i = 0; i < hooks.size(); i++){
            if (hooks.get(i).getName().equals(DiscordConfig.webhookName)){
                LOGGER.info("Found Webhook!");
                MinecraftHook = hooks.get(i);
                return MinecraftHook;
            }
        }
        LOGGER.info("Creating Webhook.");
        MinecraftHook = getChannel().createWebhook(DiscordConfig.webhookName).complete();
        return MinecraftHook;
    }
    public static WebhookClient webhookClient(){
        if (WebClient != null){
            return WebClient;
        }
        WebhookClientBuilder builder = WebhookClientBuilder.fromJDA(getHook());
        // Daemon threads keep the webhook client's workers from holding the JVM open when the
        // server exits.
        builder.setThreadFactory((job) -> {
            Thread thread = new Thread(job);
            thread.setName("MidnightDiscord");
            thread.setDaemon(true);
            return thread;
        });
        builder.setWait(true);
        WebClient = builder.build();
        return WebClient;
    }

    /**
     * Each style flag that is set appends its marker, and the same string wraps both ends. With
     * the first and third flags set, the text hi becomes **~~hi**~~.
     */
    public static String applyDiscordFormatting(class_2561 message){
        String formatting= "";

        if (message.method_10866().method_10984()){
            formatting += "**";
        }
        //Italics
        if (message.method_10866().method_10966()){
            formatting += "*";
        }
        //Strikethrough
        if (message.method_10866().method_10986()){
            formatting += "~~";
        }
        if (message.method_10866().method_10965()){
            formatting += "__";
        }

        return formatting + message.getString() + formatting;
    }

    public static String getIconURL(){
        if (DiscordConfig.useCusomIcon){
            return DiscordConfig.customIconURL;
        }
        else {
            return getBot().getSelfUser().getAvatarUrl();
        }
    }

    /**
     * Looks up the guild on every call and returns the first role whose name equals operatorRole
     * exactly, case included. If none exists, it creates one with colour (127,0,0) and blocks
     * until Discord returns it, so later calls find and reuse that role.
     */
    public static Role getOpRole(){
        Guild guild = getBot().getGuildById(DiscordConfig.guildId);
        Role operator = null;
        List<Role> roles = guild.getRoles();
        for (Role role : roles){
            if (role.getName().equals(DiscordConfig.operatorRole)){
                operator = role;
                break;
            }
        }
        if (operator == null){
            operator = guild.createRole().setName(DiscordConfig.operatorRole).setColor(new Color(127,0,0)).complete();
        }
        return operator;
    }

    public static String getFormattedTime(){
        // The pattern gives day/month/four-digit year, two spaces, a dash, two spaces, then a
        // 12-hour time with an AM or PM marker, in the JVM's default time zone and locale.
        return new SimpleDateFormat("dd/MM/yyyy  -  h:mm a").format(new Date());
    }
}
