/*
 * Declares the mod's settings as public static fields managed by MidnightConfig. The rest of the
 * mod reads them directly: the bot token, guild and channel ids, webhook and role names, and the
 * flags that choose which slash commands exist.
 */
package milevex.midnightdiscord;

import eu.midnightdust.lib.config.MidnightConfig;

public class DiscordConfig extends MidnightConfig {

    @Entry() public static String botToken = "";
    @Entry() public static String guildId  = "";
    @Entry() public static String channelId = "";
    @Entry() public static Boolean enableOperatorChannel = false;
    @Entry() public static String operatorChannelId = "";
    @Entry() public static Boolean sendJoinMessages = true;
    @Entry() public static Boolean enableDiscordConsole = true;
    @Entry() public static Boolean enableStopCommand = true;
    @Entry() public static String webhookName = "Minecraft Hook";
    @Entry() public static String operatorRole = "Op";
    @Entry() public static Boolean discordMessagePrefix = true;
    @Entry() public static Boolean useCusomIcon = false;
    @Entry() public static String customIconURL = "";
}
