/*
 * Runs once at mod load: loads the settings, blocks until the Discord bot is connected, attaches
 * the message and slash-command listeners, and registers the slash commands if the configured
 * guild is found.
 */
package milevex.midnightdiscord;

import eu.midnightdust.lib.config.MidnightConfig;

import milevex.midnightdiscord.commands.BotCommands;
import milevex.midnightdiscord.events.DetectMessage;

import net.dv8tion.jda.api.entities.Guild;
import net.fabricmc.api.ModInitializer;

public class MidDiscInit implements ModInitializer {

    public static final String MODID = "midnightdiscord";

    @Override
    public void onInitialize() {
        // Loads the settings before anything reads them, since getBot builds the client from the
        // token and the guild lookup below uses guildId.
        MidnightConfig.init(MODID, DiscordConfig.class);
        try {
            MidnightDiscord.getBot().awaitReady();
            MidnightDiscord.getBot().addEventListener(new DetectMessage());
            MidnightDiscord.getBot().addEventListener(new BotCommands());

            Guild guild = MidnightDiscord.getBot().getGuildById(DiscordConfig.guildId);
            if (guild != null){
                // The result is unused; the call is made so the operator role is created now if it
                // is missing.
                MidnightDiscord.getOpRole();
                BotCommands.register(guild);
            }
        }
        catch (InterruptedException e) {
            MidnightDiscord.LOGGER.info(e.toString());
        }
    }
}
