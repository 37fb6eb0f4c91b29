/*
 * Copies command feedback to an operator channel: when that option is on, each feedback call posts
 * an embed with the source name, formatted text and time, using the player's colour and avatar if
 * method_43737 holds, else white and the server icon.
 */
package milevex.midnightdiscord.mixin;

import milevex.midnightdiscord.DiscordConfig;
import milevex.midnightdiscord.MidnightDiscord;

import java.util.function.Supplier;

import net.dv8tion.jda.api.EmbedBuilder;
import net.minecraft.class_2168;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2168.class)
public class ServerCommandSourceMixin {
    /**
     * Mixin pattern: the (Object) cast lets this class treat itself as the target type it is
     * merged into.
     */
    private class_2168 source = (class_2168) (Object) this;

    @Inject(method = "sendFeedback", at = @At("HEAD"))
    public void sendFeedback(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps, CallbackInfo info) {
        // The feedback supplier is only evaluated when the operator channel is enabled; the
        // broadcastToOps argument is not consulted.
        if(DiscordConfig.enableOperatorChannel) {
            EmbedBuilder eb = new EmbedBuilder();
            eb.setTitle(source.method_9214());
            eb.setColor(source.method_43737() ? source.method_44023().method_22861() : 0xffffffff);
            eb.setDescription(MidnightDiscord.applyDiscordFormatting(feedbackSupplier.get()));
            eb.setThumbnail(source.method_43737() ? "https://mc-heads.net/avatar/" + source.method_44023().method_5667() : MidnightDiscord.getIconURL());
            eb.setFooter(MidnightDiscord.getFormattedTime());
            MidnightDiscord.getOpChannel().sendMessageEmbeds(eb.build()).queue();
        }
    }
}
