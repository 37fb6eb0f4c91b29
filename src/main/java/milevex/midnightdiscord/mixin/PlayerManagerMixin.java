/*
 * Mirrors player-manager activity to Discord. Building the manager starts the bot and posts an
 * online embed; joins and leaves refresh the bot's custom status and, if enabled, post embeds;
 * chat broadcasts are forwarded through a webhook so they appear under the player's name and
 * avatar. Every hook shares updateStatus, which reads the shadowed player list for the count.
 */
package milevex.midnightdiscord.mixin;

import club.minnced.discord.webhook.WebhookClient;
import club.minnced.discord.webhook.send.WebhookEmbed;
import club.minnced.discord.webhook.send.WebhookEmbedBuilder;
import club.minnced.discord.webhook.send.WebhookMessageBuilder;

import milevex.midnightdiscord.DiscordConfig;
import milevex.midnightdiscord.MidnightDiscord;

import java.awt.Color;
import java.util.List;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Activity;
import net.minecraft.class_2168;
import net.minecraft.class_2535;
import net.minecraft.class_2556;
import net.minecraft.class_29;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_7471;
import net.minecraft.class_7659;
import net.minecraft.class_7780;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3324.class)
public class PlayerManagerMixin {
    /**
     * Shadowed player list; its size is the count shown in the bot status.
     */
    @Shadow @Final private List<class_3222> field_14351;

    @Shadow @Final protected int field_14347;

    @Shadow @Final private MinecraftServer field_14360;

    /**
     * Runs once the constructor has returned, so the Discord side starts as the player manager is
     * created and the online notice is posted right after.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void init(MinecraftServer server, class_7780<class_7659> registryManager, class_29 saveHandler, int maxPlayers, CallbackInfo ci) {
        MidnightDiscord.start(server);
        updateStatus(server);
        EmbedBuilder eb = new EmbedBuilder();
        eb.setTitle("Server Online!");
        eb.setColor(Color.GREEN);
        eb.setDescription("Running version " + server.method_3827());
        eb.setThumbnail(MidnightDiscord.getIconURL());
        eb.setFooter(MidnightDiscord.getFormattedTime());
        MidnightDiscord.getChannel().sendMessageEmbeds(eb.build()).queue();
    }

    /**
     * At RETURN, so the status count reflects the list as the connect method left it.
     */
    @Inject(method = "onPlayerConnect", at = @At("RETURN"))
    private void onPlayerConnect(class_2535 conn, class_3222 player, class_8792 clientData, CallbackInfo info) {
        updateStatus(field_14360);
        EmbedBuilder eb = new EmbedBuilder();
        eb.setTitle(player.method_5477().getString());
        eb.setDescription("Has joined the game");
        eb.setColor(player.method_22861());
        eb.setThumbnail("https://mc-heads.net/avatar/" + player.method_5667());
        // The status is updated every time; only the embed post depends on the config flag.
        if (DiscordConfig.sendJoinMessages) MidnightDiscord.getChannel().sendMessageEmbeds(eb.build()).queue();
    }

    @Inject(method = "remove",at = @At("RETURN"))
    private void remove(class_3222 player, CallbackInfo info) {
        updateStatus(field_14360);
        EmbedBuilder eb = new EmbedBuilder();
        eb.setTitle(player.method_5477().getString());
        eb.setDescription("Has left the game");
        eb.setColor(player.method_22861());
        eb.setThumbnail("https://mc-heads.net/avatar/" + player.method_5667());
        // Leave messages share the same sendJoinMessages switch as joins.
        if (DiscordConfig.sendJoinMessages) MidnightDiscord.getChannel().sendMessageEmbeds(eb.build()).queue();
    }

    /**
     * Example: with 3 entries in the list the status reads "3 Players playing on " followed by the
     * same value shown as the version in the startup embed.
     */
    private void updateStatus (MinecraftServer server) {
        MidnightDiscord.getBot().getPresence().setActivity(Activity.customStatus(field_14351.size() + " Players playing on " + server.method_3827()));
    }

    /**
     * The descriptor picks the overload taking a player sender; at HEAD it forwards every such
     * broadcast with no config check, before the game delivers it.
     */
    @Inject(method = "broadcast(Lnet/minecraft/network/message/SignedMessage;Lnet/minecraft/server/network/ServerPlayerEntity;Lnet/minecraft/network/message/MessageType$Parameters;)V",at = @At("HEAD"))
    private void broadcast(
            class_7471 message,
            class_3222 sender,
            class_2556.class_7602 params,
            CallbackInfo info

    ) {
        WebhookClient client = MidnightDiscord.webhookClient();
        WebhookMessageBuilder builder = new WebhookMessageBuilder();
        builder.setUsername(sender.method_5477().getString());
        // The webhook's username and avatar are set per message, so each chat line shows as the
        // sending player in Discord.
        builder.setAvatarUrl("https://mc-heads.net/avatar/" + sender.method_5845());
        builder.setContent(MidnightDiscord.applyDiscordFormatting(message.method_46291()));
        client.send(builder.build());
    }

    /**
     * Overload taking a command source; only sources for which method_43737 is true are forwarded,
     * since the name, avatar and colour all come from the player returned by method_44023.
     */
    @Inject(method = "broadcast(Lnet/minecraft/network/message/SignedMessage;Lnet/minecraft/server/command/ServerCommandSource;Lnet/minecraft/network/message/MessageType$Parameters;)V",at = @At("HEAD"))
    public void broadcast(
            class_7471 message,
            class_2168 source,
            class_2556.class_7602 params,
            CallbackInfo info
    ) {
        if(source.method_43737()) {
            WebhookClient client = MidnightDiscord.webhookClient();
            class_3222 player = source.method_44023();

            WebhookEmbedBuilder eb = new WebhookEmbedBuilder();
            // The formatted message is put in the embed title rather than the content, so these
            // broadcasts look different from plain chat.
            eb.setTitle(new WebhookEmbed.EmbedTitle(MidnightDiscord.applyDiscordFormatting(message.method_46291()),null));
            eb.setColor(source.method_44023().method_22861());

            WebhookMessageBuilder commandBuilder = new WebhookMessageBuilder();
            commandBuilder.setUsername(player.method_5477().getString());
            commandBuilder.setAvatarUrl("https://mc-heads.net/avatar/" + player.method_5845());
            commandBuilder.addEmbeds(eb.build());
            client.send(commandBuilder.build());
        }
    }
}
