// Stand-in for Minecraft's server player (class_3222), not the game's code: a name, an op level, a game mode,
// a ping and a connection. The tab list name and list order are vanilla's (null and 0) until a mixin changes them.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 {
    public final String name;
    public final int opLevel;
    public boolean spectator;
    public int ping = 1;
    public final class_3244 field_13987 = new class_3244(this);
    private final UUID uuid;
    private final class_1937 world;

    public class_3222(MinecraftServer server, String name, int opLevel) {
        this.name = name;
        this.opLevel = opLevel;
        // Offline-mode UUID, derived as the game derives it; an online-mode server uses the
        // account's UUID instead.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.world = new class_1937(server);
    }

    public UUID method_5667() {
        return uuid;
    }

    public boolean method_7325() {
        return spectator;
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_2561 method_14206() {
        return null;
    }

    public int method_61272() {
        return 0;
    }
}
