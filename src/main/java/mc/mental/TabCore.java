/*
 * Hooks the mod into the Fabric server: on server start it loads the active config profile and
 * initializes TabListManager, then forwards every end-of-server tick, player join and disconnect
 * to that manager, shuts it down when the server stops, and registers the /tablist command tree
 * with each command dispatcher.
 */
package mc.mental;

import java.util.List;

import mc.mental.command.TabListCommand;
import mc.mental.config.ConfigManager;
import mc.mental.tablist.TabListManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TabCore implements ModInitializer {
    public static final String MOD_ID = "tabcore";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Config errors are logged but never fatal: the previous (or built-in
            // default) config keeps running.
            List<String> errors = ConfigManager.load();
            for (String error : errors) {
                LOGGER.error("Config error (using defaults until fixed + /tablist reload): {}", error);
            }
            // init runs after load even when errors were returned, so on a failed first load the
            // manager starts with the built-in defaults ConfigManager has held since class
            // initialization.
            TabListManager.init(server);
        });

        ServerLifecycleEvents.SERVER_STOPPED.register(server -> TabListManager.shutdown());

        ServerTickEvents.END_SERVER_TICK.register(TabListManager::tick);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                TabListManager.onJoin(handler.field_14140));

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                TabListManager.onQuit(handler.field_14140));

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                TabListCommand.register(dispatcher));
    }
}
