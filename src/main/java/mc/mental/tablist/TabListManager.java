/*
 * Keeps one snapshot per player UUID that refreshPlayers writes and the mixin hooks read through
 * displayNameFor, orderFor and isHidden. tick counts server ticks and, on the configured
 * intervals, resends header/footer and rebuilds every snapshot; joins and reloads do both at once.
 * Each rebuild stores all snapshots first and only then broadcasts a player info update with three
 * actions for all players. Building that packet reads through the hooked getters, so clients
 * receive the new values. init and shutdown clear the table so no state outlives a server run.
 */
package mc.mental.tablist;

import eu.pb4.placeholders.api.PlaceholderContext;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mc.mental.config.ConfigManager;
import mc.mental.config.TabCoreConfig;
import mc.mental.text.RenderedConfig;
import mc.mental.text.TextRenderer;

import net.minecraft.class_2561;
import net.minecraft.class_2703;
import net.minecraft.class_2772;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Central state for the tab list: header/footer sends, name/order refreshes, and the
 * table the mixins read from.
 */
public final class TabListManager {

    /** Everything the mixins read for one player, written as one immutable snapshot. */
    private record PlayerState(
            @Nullable class_2561 displayName,
            int order,
            boolean hidden
    ) {
    }

    /**
     * Each put replaces a whole record, so a reader sees either the old or the new snapshot for a
     * player, never fields from both.
     */
    private static final Map<UUID, PlayerState> STATES = new ConcurrentHashMap<>();
    private static long ticks = 0L;

    private TabListManager() {
    }

    public static void init(final MinecraftServer server) {
        ticks = 0L;
        STATES.clear();
    }

    public static void shutdown() {
        STATES.clear();
    }

    public static void tick(final MinecraftServer server) {
        final TabCoreConfig config = ConfigManager.config();
        ticks++;
        // Intervals must be positive, since a zero interval makes the modulo throw
        // ArithmeticException. With headerFooter set to 20, sends happen on ticks 20, 40, 60 and
        // so on.
        if (ticks % config.update.headerFooter == 0L) {
            sendHeaderFooter(server);
        }
        if (ticks % config.update.playerNames == 0L) {
            refreshPlayers(server);
        }
    }

    /**
     * The header/footer goes only to the joining player, but all players are refreshed because
     * sort orders depend on everyone online.
     */
    public static void onJoin(final class_3222 player) {
        sendHeaderFooter(player);
        refreshPlayers(player.method_37908().method_8503());
    }

    public static void onQuit(final class_3222 player) {
        // Dropping the entry leaves the hooks without state for this UUID; a rejoin gets fresh
        // state from onJoin.
        STATES.remove(player.method_5667());
    }

    public static void onReload(final MinecraftServer server) {
        // Clearing the logged set lets render errors in the reloaded texts be logged again, once
        // each.
        TextRenderer.clearLoggedErrors();
        sendHeaderFooter(server);
        refreshPlayers(server);
    }

    private static void sendHeaderFooter(final MinecraftServer server) {
        for (final class_3222 player : server.method_3760().method_14571()) {
            sendHeaderFooter(player);
        }
    }

    /**
     * Rendered per player because placeholders resolve against that player's context; the raw
     * config text is the fallback when rendering fails.
     */
    private static void sendHeaderFooter(final class_3222 player) {
        final RenderedConfig rendered = ConfigManager.rendered();
        final PlaceholderContext context = TextRenderer.contextOf(player);
        final class_2561 header = TextRenderer.render(rendered.header, context, "header", rendered.rawHeader);
        final class_2561 footer = TextRenderer.render(rendered.footer, context, "footer", rendered.rawFooter);
        player.field_13987.method_14364(new class_2772(header, footer));
    }

    private static void refreshPlayers(final MinecraftServer server) {
        final TabCoreConfig config = ConfigManager.config();
        final RenderedConfig rendered = ConfigManager.rendered();
        final List<class_3222> players = server.method_3760().method_14571();
        // With nobody online the stored snapshots are left as they are and nothing is sent.
        if (players.isEmpty()) {
            return;
        }
        // With sorting off the empty map gives every player order 0, so the hook keeps the default
        // order.
        final Map<UUID, Integer> orders = config.sorting.enabled
                ? TabListSorter.assignOrders(players, rendered.sortKeys)
                : Map.of();

        for (final class_3222 player : players) {
            // Stays null when the player format is disabled, which makes the display-name hook
            // fall through to the original method.
            class_2561 displayName = null;
            if (rendered.playerFormat != null) {
                displayName = TextRenderer.render(rendered.playerFormat, TextRenderer.contextOf(player),
                        "player-format.default", rendered.rawPlayerFormat);
            }
            final int order = orders.getOrDefault(player.method_5667(), 0);
            final boolean hidden = PlayerVisibility.isHidden(player, config, rendered);
            STATES.put(player.method_5667(), new PlayerState(displayName, order, hidden));
        }
        server.method_3760().method_14581(new class_2703(
                EnumSet.of(
                        class_2703.class_5893.field_29139,
                        class_2703.class_5893.field_52324,
                        class_2703.class_5893.field_40700
                ),
                players));
    }

    @Nullable
    public static class_2561 displayNameFor(final class_3222 player) {
        final PlayerState state = STATES.get(player.method_5667());
        return state != null ? state.displayName() : null;
    }

    public static int orderFor(final class_3222 player) {
        final PlayerState state = STATES.get(player.method_5667());
        return state != null ? state.order() : 0;
    }

    public static boolean isHidden(final class_3222 player) {
        final PlayerState state = STATES.get(player.method_5667());
        return state != null && state.hidden();
    }
}
