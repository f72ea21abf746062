// Stand-in for Fabric Loader's API (not the library): the run folder and the mods that the example host loaded.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;
    /** Mod id to version. */
    private final Map<String, String> mods;

    private FabricLoader(Path gameDir, Map<String, String> mods) {
        this.gameDir = gameDir;
        this.mods = mods;
    }

    /** Called by the example host before any entrypoint runs. */
    public static void start(Path gameDir, Map<String, String> mods) {
        instance = new FabricLoader(gameDir, mods);
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        // This only resolves the path; Fabric Loader also creates the folder when it is missing.
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id)).map(ModContainer::new);
    }
}
