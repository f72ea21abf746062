// Example host, server part: a plain stand-in for the Minecraft server, not the game. Loaded by host.launch.Launch
// through the transforming class loader, it creates the mod's entrypoints, fires the Fabric API events and runs
// these typed lines: join NAME [op], quit NAME, gamemode NAME spectator|survival, tick N, [NAME] /COMMAND,
// complete [NAME] /COMMAND, stop. What each client and command source receives is printed.
package host;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2703;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ExampleServer {
    private final MinecraftServer server;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    private ExampleServer(PrintStream out) {
        this.server = new MinecraftServer(out);
    }

    public static void run(Path runDir, Map<String, String> mods, List<String> entrypoints, BufferedReader in,
            PrintStream out) throws Exception {
        FabricLoader.start(runDir, mods);
        for (String entrypoint : entrypoints) {
            ((ModInitializer) Class.forName(entrypoint).getConstructor().newInstance()).onInitialize();
        }
        ExampleServer host = new ExampleServer(out);
        CommandRegistrationCallback.EVENT.invoke(callback -> callback.register(host.dispatcher, null, null));
        ServerLifecycleEvents.SERVER_STARTED.invoke(listener -> listener.accept(host.server));
        out.println("Server started in " + runDir);
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            out.println("> " + line);
            try {
                host.handle(line);
            } catch (RuntimeException e) {
                out.println("error: " + e.getMessage());
            }
        }
        ServerLifecycleEvents.SERVER_STOPPED.invoke(listener -> listener.accept(host.server));
        out.println("Server stopped");
    }

    private void handle(String line) {
        String[] words = line.trim().split(" +");
        List<class_3222> players = server.method_3760().method_14571();
        switch (words[0]) {
            case "join" -> {
                class_3222 player = new class_3222(server, words[1], words.length > 2 && words[2].equals("op") ? 4 : 0);
                players.add(player);
                // The game's own list entry for the newcomer, sent before the join event.
                server.method_3760().method_14581(new class_2703(EnumSet.allOf(class_2703.class_5893.class), List.of(player)));
                ServerPlayConnectionEvents.JOIN.invoke(listener -> listener.onPlayReady(player.field_13987, null, server));
            }
            case "quit" -> {
                class_3222 player = player(words[1]);
                players.remove(player);
                ServerPlayConnectionEvents.DISCONNECT.invoke(listener -> listener.accept(player.field_13987, server));
            }
            case "gamemode" -> player(words[1]).spectator = words[2].equals("spectator");
            case "tick" -> {
                // Each tick here only fires the end-of-tick event back to back, with no world
                // update and no wait between ticks as a Minecraft server has, so tickMillis ends
                // up holding just the time the listeners took.
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    long start = System.nanoTime();
                    ServerTickEvents.END_SERVER_TICK.invoke(listener -> listener.accept(server));
                    server.tickMillis = (System.nanoTime() - start) / 1e6;
                }
            }
            default -> {
                boolean complete = words[0].equals("complete");
                String rest = complete ? line.substring(line.indexOf("complete") + 8) : line;
                int slash = rest.indexOf('/');
                String name = rest.substring(0, Math.max(slash, 0)).trim();
                class_2168 source = name.isEmpty()
                        ? new class_2168("Server", 4, server)
                        : new class_2168(name, player(name).opLevel, server);
                if (complete) {
                    server.out.println("[" + source.name() + "] completions: " + dispatcher.complete(rest.substring(slash + 1), source));
                    return;
                }
                try {
                    server.out.println("[" + source.name() + "] returned " + dispatcher.execute(rest.substring(slash + 1).trim(), source));
                } catch (IllegalArgumentException e) {
                    source.method_9213(class_2561.method_43470(e.getMessage()).method_27692(class_124.field_1061));
                }
            }
        }
    }

    private class_3222 player(String name) {
        return server.method_3760().method_14571().stream().filter(player -> player.name.equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no player " + name));
    }
}
