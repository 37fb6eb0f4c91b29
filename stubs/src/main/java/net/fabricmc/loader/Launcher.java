// Stand-in for Fabric Loader's launch: calls each "main" entrypoint named in a fabric.mod.json on the
// class path, then starts the Minecraft stand-in, whose console reads standard input until it stops
// and runs each line on the server thread.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import net.fabricmc.api.ModInitializer;
import net.minecraft.server.MinecraftServer;

public class Launcher {
    public static void main(String[] args) throws Exception {
        loadMods();
        MinecraftServer server = new MinecraftServer();
        Thread console = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> server.execute(() -> {
            try {
                server.console(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        })));
        console.setDaemon(true);
        console.start();
        server.awaitStop();
    }

    public static void loadMods() throws Exception {
        for (JsonElement mod : MixinAgent.modJsons()) {
            for (JsonElement entrypoint : mod.getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
            }
        }
    }
}
