// Stand-in for Minecraft's dedicated server: it builds its player manager when it starts, and
// runs console lines: server commands (kick, ban, say, me, stop) and join/leave/chat for players. Tasks
// handed to execute run one at a time on its "Server thread".
package net.minecraft.server;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_29;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_7471;
import net.minecraft.class_7780;

public class MinecraftServer {
    private final class_2170 commandManager = new class_2170();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final Executor thread = Executors.newSingleThreadExecutor(job -> {
        Thread thread = new Thread(job, "Server thread");
        thread.setDaemon(true);
        return thread;
    });
    private final class_3324 playerManager = new class_3324(this, new class_7780<>(), new class_29(), 20);

    public void execute(Runnable task) {
        thread.execute(task);
    }

    public class_2168 method_3739() { return new class_2168(this, null); }
    public class_2170 method_3734() { return commandManager; }
    public class_3324 method_3760() { return playerManager; }
    /**
     * A fixed string; Minecraft reports the running game's version.
     */
    public String method_3827() { return "1.20.4"; }

    /** The server's own output. */
    public void method_43496(class_2561 message) {
        System.out.println("[Server] " + message.getString());
    }

    /**
     * Only releases awaitStop and ignores waitForShutdown; nothing is saved and the server thread
     * keeps running, unlike Minecraft's stop, which ends the server loop.
     */
    public void method_3747(boolean waitForShutdown) {
        stopped.countDown();
    }

    public void awaitStop() throws InterruptedException {
        stopped.await();
    }

    public void console(String line) {
        String[] args = line.trim().split(" ", 3);
        class_3222 player = args.length > 1 ? playerManager.method_14566(args[1]) : null;
        if (args[0].equals("join")) {
            playerManager.join(args[1]);
        } else if (args[0].matches("leave|chat") && player == null) {
            System.out.println("No player named " + args[1]);
        } else if (args[0].equals("leave")) {
            playerManager.method_14611(player);
        } else if (args[0].equals("chat") && args.length > 2 && args[2].startsWith("/")) {
            commandManager.method_44252(player.method_5671(), args[2]);
        } else if (args[0].equals("chat") && args.length > 2) {
            playerManager.method_43512(new class_7471(class_2561.method_43470(args[2])), player, new class_2556.class_7602("<%s> %s"));
        } else if (!args[0].isEmpty()) {
            commandManager.method_44252(method_3739(), line.trim());
        }
    }
}
