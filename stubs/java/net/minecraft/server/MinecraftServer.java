// Stand-in for the Minecraft server, not the game's code: its players, the figures that placeholders read,
// and where what its clients receive is printed.
package net.minecraft.server;

import java.io.PrintStream;

import net.minecraft.class_3324;

public class MinecraftServer {
    public final PrintStream out;
    /**
     * Fixed here; the game reads max-players from server.properties, where the default is 20.
     */
    public final int maxPlayers = 20;
    /** How long the last tick took, for TPS. */
    public double tickMillis;
    private final class_3324 playerManager = new class_3324();

    public MinecraftServer(PrintStream out) {
        this.out = out;
    }

    public class_3324 method_3760() {
        return playerManager;
    }
}
