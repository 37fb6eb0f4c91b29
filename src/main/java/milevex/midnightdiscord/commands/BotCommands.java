/*
 * Bridges Discord slash commands to Minecraft server commands. register upserts the guild commands
 * and records each name in OP_COMMANDS. The listener then accepts only names in that list, only
 * from members holding the operator role, and dispatches to a handler. The kick, ban and console
 * handlers build a command string and hand it to executeCommand, which runs it on the server
 * thread, while stop calls the server directly. All replies go through the interaction hook after
 * the initial deferral.
 */
package milevex.midnightdiscord.commands;

import milevex.midnightdiscord.DiscordConfig;
import milevex.midnightdiscord.MidnightDiscord;

import java.util.ArrayList;
import java.util.List;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.commands.OptionMapping;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

public class BotCommands extends ListenerAdapter {
    /**
     * Overwritten on every interaction, so it holds only the latest event.
     */
    private static SlashCommandInteractionEvent EVENT;
    public static Boolean sendDiscordFeedback = false;
    public static SlashCommandInteractionEvent getEvent(){
        return EVENT;
    }
    public static final List<String> OP_COMMANDS = new ArrayList<>();

    /**
     * Records the name and returns it, so each upsert also marks its command as operator-only. A
     * second register call adds duplicates, which the contains check still handles.
     */
    private static String addCommand(String name){
        OP_COMMANDS.add(name);
        return name;
    }

    public static void register(Guild guild){
        guild.upsertCommand(addCommand("kick"), "Kicks a player from the server")
                .addOption(OptionType.STRING, "player", "Username of the player to kick", true)
                        .addOption(OptionType.STRING, "reason", "Reason given for player disconnect", false)
                .queue();
        guild.upsertCommand(addCommand("ban"), "Bans a player from the server")
                .addOption(OptionType.STRING, "player", "Username of the player to ban", true)
                        .addOption(OptionType.STRING, "reason", "Reason given for ban", false)
                        .queue();
        // Commands skipped here never enter OP_COMMANDS, so if Discord still offers one, invoking
        // it answers Command not found.
        if (DiscordConfig.enableStopCommand) {
            guild.upsertCommand(addCommand("stop"), "Stops the server").queue();
        }
        if (DiscordConfig.enableDiscordConsole){
            guild.upsertCommand(addCommand("console"), "Runs a command on the server")
                    .addOption(OptionType.STRING, "command", "Command to run, without the slash", true).queue();
        }
    }

    @Override
    public void onSlashCommandInteraction(SlashCommandInteractionEvent event) {
        EVENT = event;
        // Deferred first so Discord keeps the interaction open past its short reply window; every
        // later reply is a follow-up sent through getHook.
        event.deferReply().queue();

        MinecraftServer server = MidnightDiscord.getServer();

        if (OP_COMMANDS.contains(event.getName())){
            // Uses the roles sent with the interaction, so members missing from the cache are found
            // too. getOpRole may create the role here if it is missing.
            if (event.getMember().getRoles().contains(MidnightDiscord.getOpRole())){
                // Names are compared separately, and a name found in OP_COMMANDS matches exactly
                // one of these four.
                if (event.getName().equals("kick")){
                    kickCommand(event, server);
                }
                if (event.getName().equals("ban")) {
                    banCommand(event, server);
                }
                if (event.getName().equals("stop")){
                    stopCommand(event, server);
                }
                if (event.getName().equals("console")){
                    consoleCommand(event, server);
                }
            }
            else {
                event.getHook().sendMessage("You must be an operator to use that command.").setEphemeral(true).queue();
            }
        }
        else {
            event.getHook().sendMessage("Command not found").setEphemeral(true).queue();
        }
    }

    private void consoleCommand(SlashCommandInteractionEvent event, MinecraftServer server) {
        OptionMapping command = event.getOption("command");
        if (command == null){
            event.getHook().sendMessage("Command not given").setEphemeral(true).queue();
            return;
        }
        sendDiscordFeedback = true;
        event.getHook().sendMessage("Attempting Execution").queue();
        executeCommand(event, command.getAsString());
    }
    /**
     * The Discord text is prefixed with "/" and passed on unchanged. It runs on the server thread.
     */
    private void executeCommand(SlashCommandInteractionEvent event, String command){
        MinecraftServer server = MidnightDiscord.getServer();
        // The source is fetched on the JDA event thread, but the dispatch and the feedback line
        // run later inside server.execute on the server thread.
        class_2168 source = server.method_3739();
        server.execute(() -> {
            server.method_3734().method_44252(source, "/" + command);
            source.method_9226(() -> class_2561.method_43470("/" + command),true);
        });
    }
    private void kickCommand(SlashCommandInteractionEvent event, MinecraftServer server) {
        OptionMapping player = event.getOption("player");
        OptionMapping reason = event.getOption("reason");
        if (player == null){
            event.getHook().sendMessage("User not given.").setEphemeral(true).queue();
            return;
        }
        event.getHook().sendMessage("Kicking Player").queue();
        // The optional reason is appended after a space. Player Steve with reason afk gives kick
        // Steve afk, run as /kick Steve afk; without a reason the string is kick Steve.
        executeCommand(event, "kick " + player.getAsString() +  (reason != null ? " " + reason.getAsString() : ""));
    }
    private void banCommand(SlashCommandInteractionEvent event, MinecraftServer server) {
        OptionMapping player = event.getOption("player");
        OptionMapping reason = event.getOption("reason");
        if (player == null){
            event.getHook().sendMessage("User not given.").setEphemeral(true).queue();
            return;
        }
        event.getHook().sendMessage("Banning Player").queue();
        // Built the same way as kick, e.g. ban Steve griefing, or ban Steve with no reason.
        executeCommand(event, "ban " + player.getAsString() + (reason != null ? " " + reason.getAsString() : ""));
    }
    private void stopCommand(SlashCommandInteractionEvent event, MinecraftServer server) {
        // The reply is queued before the server call, so its request is issued first.
        event.getHook().sendMessage("Closing Server...").queue();
        server.method_3747(false);
    }
}
