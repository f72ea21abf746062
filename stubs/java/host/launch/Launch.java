// Example host, loader part: a stand-in for Fabric Loader's launch, not the loader. It reads fabric.mod.json,
// bootstraps the served Mixin with this host's own service, loads the Minecraft stand-ins and the mod through
// a class loader that passes each class through the Mixin transformer, and hands over to host.ExampleServer,
// which creates the entrypoints. Start: mvn -q compile exec:java [-Dexec.args="RUN_FOLDER [MOD_ID_LEFT_OUT ...]"]
package host.launch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

public final class Launch {
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.", "org.junit.", "host.launch.");
    /** Mixin allows one transformer per JVM; every run's class loader shares it. */
    private static IMixinTransformer transformer;

    private Launch() {
    }

    public static void main(String[] args) throws Exception {
        run(Path.of(args.length > 0 ? args[0] : "run"), new BufferedReader(new InputStreamReader(System.in)),
                System.out, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
    }

    /** Runs one server, from fresh static state, until "stop" or the end of input; leftOut names mods not installed. */
    public static void run(Path runDir, BufferedReader in, PrintStream out, String... leftOut) throws Exception {
        // fabric.mod.json is JSON, which the YAML loader reads too.
        ConfigurationNode mod = YamlConfigurationLoader.builder().url(Launch.class.getResource("/fabric.mod.json")).build().load();
        Map<String, String> mods = new HashMap<>();
        for (String section : List.of("depends", "suggests")) {
            mod.node(section).childrenMap().keySet().forEach(id -> mods.put(id.toString(), "stand-in"));
        }
        mods.put(mod.node("id").getString(), mod.node("version").getString());
        Arrays.asList(leftOut).forEach(mods::remove);

        IMixinTransformer mixins = transformer(mod.node("mixins").getList(String.class));
        ClassLoader loader = new ClassLoader(Launch.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (PARENT_FIRST.stream().anyMatch(name::startsWith)) {
                    return super.loadClass(name, resolve);
                }
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) {
                        return loaded;
                    }
                    try (InputStream bytes = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                        if (bytes == null) {
                            throw new ClassNotFoundException(name);
                        }
                        byte[] transformed = mixins.transformClassBytes(name, name, bytes.readAllBytes());
                        return defineClass(name, transformed, 0, transformed.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
        loader.loadClass("host.ExampleServer")
                .getMethod("run", Path.class, Map.class, List.class, BufferedReader.class, PrintStream.class)
                .invoke(null, runDir, mods, mod.node("entrypoints", "main").getList(String.class), in, out);
    }

    private static synchronized IMixinTransformer transformer(List<String> configs) throws Exception {
        // Only the first call reads configs; later runs keep the first run's mixin configs.
        if (transformer == null) {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
            configs.forEach(Mixins::addConfiguration);
            // Mixin applies nothing before the DEFAULT phase, which only a launcher can enter.
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            transformer = HostMixinService.factory.createTransformer();
        }
        return transformer;
    }
}
