/*
 * Builds the /tablist command tree. Its reload, version and profile subcommands each need their
 * own permission node on top of the root node, all checked through PermissionBridge. Reload and
 * profile switching both call ConfigManager, which returns a list of error strings. An empty list
 * means the new config is live, and only then is TabListManager.onReload called so the tab list
 * picks it up. Otherwise every error is sent to the source and logged as a warning, and the
 * command returns 0 rather than 1.
 */
package mc.mental.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import mc.mental.TabCore;
import mc.mental.config.ConfigManager;
import mc.mental.tablist.TabListManager;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

public final class TabListCommand {
    private TabListCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Brigadier tests requires on every node along the path, so a source lacking
        // tabcore.command reaches no subcommand even if it holds that subcommand's node. A bare
        // 'profile' lists profiles, and 'profile' with a word switches to it. word() lets through
        // characters such as '.' that ConfigManager's name pattern then rejects with an error.
        dispatcher.register(class_2170.method_9247("tablist")
                .requires(source -> PermissionBridge.check(source, "tabcore.command"))
                .then(class_2170.method_9247("reload")
                        .requires(source -> PermissionBridge.check(source, "tabcore.command.reload"))
                        .executes(context -> reload(context.getSource())))
                .then(class_2170.method_9247("version")
                        .requires(source -> PermissionBridge.check(source, "tabcore.command.version"))
                        .executes(context -> version(context.getSource())))
                .then(class_2170.method_9247("profile")
                        .requires(source -> PermissionBridge.check(source, "tabcore.command.profile"))
                        .executes(context -> listProfiles(context.getSource()))
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .suggests((context, builder) -> suggestProfiles(builder))
                                .executes(context -> switchProfile(context.getSource(),
                                        StringArgumentType.getString(context, "name"))))));
    }

    private static int reload(class_2168 source) {
        // Timing starts before load, so the reported figure covers parsing, validation and
        // onReload. The integer division truncates, e.g. 2,700,000 ns is shown as 2 ms.
        long start = System.nanoTime();
        List<String> errors = ConfigManager.load();

        if (errors.isEmpty()) {
            TabListManager.onReload(source.method_9211());
            long tookMs = (System.nanoTime() - start) / 1_000_000;
            source.method_9226(() -> class_2561.method_43470(
                    "[TabCore] Profile '" + ConfigManager.activeProfile() + "' reloaded in " + tookMs + " ms.")
                    .method_27692(class_124.field_1060), true);
            return 1;
        }

        // Keep the previous config active (a broken one is never applied) and
        // report every error at once.
        source.method_9213(class_2561.method_43470("[TabCore] Reload failed, keeping previous config:")
                .method_27692(class_124.field_1061));
        for (String error : errors) {
            source.method_9213(class_2561.method_43470("  - " + error).method_27692(class_124.field_1061));
            TabCore.LOGGER.warn("Config error: {}", error);
        }
        return 0;
    }

    /**
     * Matches case-insensitively by prefix, so typing "MO" suggests "modern" and an empty argument
     * suggests every profile; the directory is listed again on each request.
     */
    private static CompletableFuture<Suggestions> suggestProfiles(SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase();
        for (String profile : ConfigManager.listProfiles()) {
            if (profile.toLowerCase().startsWith(remaining)) {
                builder.suggest(profile);
            }
        }
        return builder.buildFuture();
    }

    private static int listProfiles(class_2168 source) {
        String active = ConfigManager.activeProfile();
        List<String> profiles = ConfigManager.listProfiles();
        source.method_9226(() -> class_2561.method_43470(
                "[TabCore] Profiles (switch with /tablist profile <name>):"), false);
        for (String profile : profiles) {
            // Compares exact names, so the marker and the (active) suffix appear only on the entry
            // spelled exactly like the stored active profile.
            boolean isActive = profile.equals(active);
            source.method_9226(() -> class_2561
                    .method_43470("  " + (isActive ? "> " : "- ") + profile + (isActive ? " (active)" : ""))
                    .method_27692(isActive ? class_124.field_1060 : class_124.field_1080), false);
        }
        // Returns the number of profiles, which is 0 when the profile directory is missing or
        // unreadable, since listProfiles then yields an empty list.
        return profiles.size();
    }

    private static int switchProfile(class_2168 source, String name) {
        // The name is passed on unchecked; ConfigManager validates it and confirms the file exists
        // before anything is loaded.
        List<String> errors = ConfigManager.switchProfile(name);
        if (errors.isEmpty()) {
            TabListManager.onReload(source.method_9211());
            source.method_9226(() -> class_2561.method_43470("[TabCore] Switched to profile '" + name + "'.")
                    .method_27692(class_124.field_1060), true);
            return 1;
        }

        // The previous profile stays active; report whatever made this one unusable.
        source.method_9213(class_2561.method_43470("[TabCore] Could not switch profile:")
                .method_27692(class_124.field_1061));
        for (String error : errors) {
            source.method_9213(class_2561.method_43470("  - " + error).method_27692(class_124.field_1061));
            TabCore.LOGGER.warn("Profile error: {}", error);
        }
        return 0;
    }

    private static int version(class_2168 source) {
        // Falls back to "unknown" when no mod container with this mod id is found.
        String version = FabricLoader.getInstance().getModContainer(TabCore.MOD_ID)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
        source.method_9226(() -> class_2561.method_43470("[TabCore] Version " + version), false);
        return 1;
    }
}
