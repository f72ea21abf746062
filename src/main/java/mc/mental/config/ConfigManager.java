/*
 * Keeps the running TabCoreConfig, its RenderedConfig and the active profile name in volatile
 * static fields that callers read through the accessors. load prepares the profile directory,
 * restores the saved profile name and parses that profile, while switchProfile checks a requested
 * name and parses its file. Both hand off to loadProfile, which replaces config and rendered only
 * when the file parsed, passed validate and rendered without any error. Each entry point returns a
 * list of error messages, empty on success.
 */
package mc.mental.config;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import mc.mental.TabCore;
import mc.mental.text.RenderedConfig;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.configurate.CommentedConfigurationNode;
import org.spongepowered.configurate.objectmapping.ObjectMapper;
import org.spongepowered.configurate.util.NamingSchemes;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * Owns the live config. There is one file per profile under
 * {@code config/tabcore/<profile>.yml}; {@code active-profile.txt} remembers which
 * one runs across restarts. A failed load or the switch to a broken profile never
 * half-applies - the previous config keeps running and every error is reported at once.
 */
public final class ConfigManager {
    private static final Path PROFILE_DIR = FabricLoader.getInstance().getConfigDir().resolve(TabCore.MOD_ID);
    private static final Path ACTIVE_PROFILE_FILE = PROFILE_DIR.resolve("active-profile.txt");
    public static final String DEFAULT_PROFILE = "default";
    /**
     * matches() requires the whole name to fit, so a name has no '.', space or path separator and
     * resolves to a file directly inside PROFILE_DIR.
     */
    private static final Pattern VALID_PROFILE_NAME = Pattern.compile("[a-zA-Z0-9_-]+");

    private static volatile String activeProfile = DEFAULT_PROFILE;
    private static volatile TabCoreConfig config = new TabCoreConfig();
    /**
     * Built during class initialization; if the built-in defaults failed to render, the exception
     * would make the class unusable.
     */
    private static volatile RenderedConfig rendered = buildDefaultRendered();

    private ConfigManager() {
    }

    public static TabCoreConfig config() {
        return config;
    }

    public static RenderedConfig rendered() {
        return rendered;
    }

    public static String activeProfile() {
        return activeProfile;
    }

    public static List<String> listProfiles() {
        try (Stream<Path> files = Files.list(PROFILE_DIR)) {
            // A file default.yml yields default. Sorting is plain String order, so uppercase names
            // come before lowercase ones. Any failure, including a missing directory, gives an
            // empty list.
            return files.map(path -> path.getFileName().toString())
                    .filter(name -> name.endsWith(".yml"))
                    .map(name -> name.substring(0, name.length() - 4))
                    .sorted()
                    .toList();
        } catch (Exception e) {
            return List.of();
        }
    }

    /** Loads (and if needed creates) the profile directory and the active profile. */
    public static List<String> load() {
        try {
            // Runs before the saved-name check so that, on a first start, the active-profile.txt
            // it writes is already there to read.
            ensureProfilesExist();
            if (Files.exists(ACTIVE_PROFILE_FILE)) {
                String saved = Files.readString(ACTIVE_PROFILE_FILE).trim();
                // A blank or hand-edited name that fails the pattern is ignored, keeping the
                // in-memory value: "default" on a first start, otherwise the last active profile.
                if (VALID_PROFILE_NAME.matcher(saved).matches()) {
                    activeProfile = saved;
                }
            }
        } catch (Exception e) {
            return List.of("Failed to prepare config directory: " + e.getMessage());
        }
        return loadProfile(activeProfile);
    }

    /** Switches to another profile; on failure the previous one keeps running. */
    public static List<String> switchProfile(String name) {
        if (!VALID_PROFILE_NAME.matcher(name).matches()) {
            return List.of("Invalid profile name '" + name + "' (allowed: letters, digits, - and _)");
        }
        if (!Files.exists(profilePath(name))) {
            return List.of("Profile '" + name + "' not found. Available: "
                    + String.join(", ", listProfiles()));
        }
        List<String> errors = loadProfile(name);
        if (errors.isEmpty()) {
            // Set only after a clean load, so a failed switch changes neither the active name nor
            // the saved file.
            activeProfile = name;
            try {
                Files.writeString(ACTIVE_PROFILE_FILE, name);
            } catch (Exception e) {
                // Non-fatal: the switch is live, it just won't survive a restart.
                TabCore.LOGGER.warn("Could not persist active profile: {}", e.toString());
            }
        }
        return errors;
    }

    private static List<String> loadProfile(String name) {
        List<String> errors = new ArrayList<>();
        Path path = profilePath(name);

        try {
            // Checked again because load can reach here with a saved name whose file was deleted.
            if (!Files.exists(path)) {
                errors.add("Profile file " + path.getFileName() + " does not exist");
                return errors;
            }
            CommentedConfigurationNode node = createLoader(path).load();
            TabCoreConfig loaded = node.get(TabCoreConfig.class);
            if (loaded == null) {
                errors.add("Profile '" + name + "' is empty or malformed");
                return errors;
            }
            // Validation errors don't stop RenderedConfig.build from running; it gets the same
            // list, and the combined list is what the caller reports.
            validate(loaded, errors);

            // Only a fully valid profile replaces the running config, so an error
            // anywhere keeps the old, working one active instead of half-applying.
            RenderedConfig renderedConfig = RenderedConfig.build(loaded, errors);
            if (!errors.isEmpty() || renderedConfig == null) {
                return errors;
            }
            // config and rendered are two separate volatile writes, made together from the same
            // loaded profile.
            config = loaded;
            rendered = renderedConfig;
        } catch (Exception e) {
            // Any exception, such as a YAML syntax error, becomes one message carrying the
            // exception text.
            errors.add("Failed to load profile '" + name + "': " + e.getMessage());
        }
        return errors;
    }

    private static Path profilePath(String name) {
        return PROFILE_DIR.resolve(name + ".yml");
    }

    private static void ensureProfilesExist() throws Exception {
        Files.createDirectories(PROFILE_DIR);

        // A single config.yml from an older layout becomes the default profile.
        Path legacy = PROFILE_DIR.resolve("config.yml");
        Path defaultProfile = profilePath(DEFAULT_PROFILE);
        // Moves only when default.yml is absent, so an existing default profile is never
        // overwritten and the old file then stays where it is.
        if (Files.exists(legacy) && !Files.exists(defaultProfile)) {
            Files.move(legacy, defaultProfile);
            TabCore.LOGGER.info("Migrated config.yml to {}.yml", DEFAULT_PROFILE);
        }

        // Runs after the migration, so a migrated file counts as present and the bundled default
        // is not copied over it.
        copyResourceIfMissing("/default-config.yml", defaultProfile);
        if (!Files.exists(ACTIVE_PROFILE_FILE)) {
            // First run starts on the default profile, with the bundled "modern"
            // preset shipped alongside.
            copyResourceIfMissing("/modern-config.yml", profilePath("modern"));
            // Writes the in-memory name, which is "default" on a first start. modern.yml is copied
            // only while this marker file is missing, so a deleted modern profile is not recreated
            // on later loads.
            Files.writeString(ACTIVE_PROFILE_FILE, activeProfile);
        }
    }

    private static void copyResourceIfMissing(String resource, Path target) throws Exception {
        if (Files.exists(target)) {
            return;
        }
        try (InputStream in = ConfigManager.class.getResourceAsStream(resource)) {
            if (in == null) {
                // The exception propagates to load, which reports it as a directory failure
                // without touching the running config.
                throw new IllegalStateException(resource + " missing from mod jar");
            }
            Files.copy(in, target);
        }
        TabCore.LOGGER.info("Created {}", target);
    }

    /**
     * Values Configurate's object mapping accepts but that still don't make
     * sense are rejected here, before the config is applied.
     */
    private static void validate(TabCoreConfig config, List<String> errors) {
        // A list holding one empty string passes, which is how an empty header or footer is
        // expressed; only null or zero entries fail.
        if (config.header == null || config.header.isEmpty()) {
            errors.add("header: must contain at least one line (use \"\" for an empty tab header)");
        }
        if (config.footer == null || config.footer.isEmpty()) {
            errors.add("footer: must contain at least one line (use \"\" for an empty tab footer)");
        }
        if (config.update.headerFooter < 1) {
            errors.add("update.header-footer: must be at least 1 tick (was " + config.update.headerFooter + ")");
        }
        if (config.update.playerNames < 1) {
            errors.add("update.player-names: must be at least 1 tick (was " + config.update.playerNames + ")");
        }
        // The format and the sort keys are checked only while their feature is enabled, so a
        // disabled section may leave them empty.
        if (config.playerFormat.enabled && (config.playerFormat.format == null || config.playerFormat.format.isBlank())) {
            errors.add("player-format.default: must not be empty while player-format is enabled");
        }
        if (config.sorting.enabled && (config.sorting.keys == null || config.sorting.keys.isEmpty())) {
            errors.add("sorting.keys: must contain at least one key while sorting is enabled");
        }
    }

    private static YamlConfigurationLoader createLoader(Path path) {
        // LOWER_CASE_DASHED maps Java field names to YAML keys, so headerFooter reads from
        // header-footer and playerFormat from player-format. A fresh loader is built for every
        // load.
        ObjectMapper.Factory mapperFactory = ObjectMapper.factoryBuilder()
                .defaultNamingScheme(NamingSchemes.LOWER_CASE_DASHED)
                .build();
        return YamlConfigurationLoader.builder()
                .path(path)
                .nodeStyle(NodeStyle.BLOCK)
                .indent(2)
                .defaultOptions(opts -> opts.serializers(builder -> builder.registerAnnotatedObjects(mapperFactory)))
                .build();
    }

    private static RenderedConfig buildDefaultRendered() {
        // The built-in defaults are expected to always compile.
        RenderedConfig defaults = RenderedConfig.build(new TabCoreConfig(), new ArrayList<>());
        if (defaults == null) {
            throw new IllegalStateException("Built-in default config failed to parse");
        }
        return defaults;
    }
}
