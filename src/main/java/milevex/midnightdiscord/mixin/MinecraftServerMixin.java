/*
 * Hooks two server methods: stopping the server also stops the Discord side first, and one server
 * message can be routed back to a pending Discord slash-command interaction as a private reply.
 */
package milevex.midnightdiscord.mixin;

import milevex.midnightdiscord.MidnightDiscord;
import milevex.midnightdiscord.commands.BotCommands;

import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public class MinecraftServerMixin {
    /**
     * Injected at HEAD, so the Discord shutdown runs before any of the server's own stop logic.
     */
    @Inject(method = "stop", at = @At("HEAD"))
    private void stop(boolean waitForShutdown, CallbackInfo info) {
        MidnightDiscord.stop();
    }

    @Inject(method = "sendMessage",at = @At("HEAD"))
    private void sendMessage(class_2561 message, CallbackInfo info) {
        // The flag makes this a one-shot: only the first message after it is set goes to the
        // interaction hook, then it is cleared.
        if(BotCommands.sendDiscordFeedback) {
            BotCommands.getEvent().getHook().sendMessage(message.getString()).setEphemeral(true).queue();
            BotCommands.sendDiscordFeedback = false;
        }
    }
}
