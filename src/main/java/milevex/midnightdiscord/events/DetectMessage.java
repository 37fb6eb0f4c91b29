/*
 * Relays Discord chat into the game: any message in the bot channel from a non-bot author is
 * passed to the server while it is online.
 */
package milevex.midnightdiscord.events;

import milevex.midnightdiscord.DiscordConfig;
import milevex.midnightdiscord.MidnightDiscord;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.minecraft.class_2561;

public class DetectMessage extends ListenerAdapter {
    @Override
    public void onMessageReceived(MessageReceivedEvent event) {
        if(!event.getAuthor().isBot()) {
            if(event.getChannel() == MidnightDiscord.getChannel() && MidnightDiscord.isOnline()) {
                // Queued with execute so the send runs on the server thread, not the JDA event
                // thread; with the prefix option on, "hi" from user "ab" becomes "[Discord] <ab>
                // hi".
                MidnightDiscord.getServer().execute(() -> MidnightDiscord.getServer().method_3760().method_43514(class_2561.method_43470((DiscordConfig.discordMessagePrefix ? "[Discord] <" : "<") + event.getAuthor().getEffectiveName() + "> " + event.getMessage().getContentRaw()), false));
            }
        }
    }
}
