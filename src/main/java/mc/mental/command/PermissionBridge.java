package mc.mental.command;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;

/**
 * Single gate for all TabCore commands. Uses the Fabric Permissions API when it
 * is installed; without it, it falls back to vanilla op-level 2.
 */
public final class PermissionBridge {
    /**
     * Resolved once when the class loads; installing or removing the permissions mod needs a
     * restart to take effect.
     */
    private static final boolean PERMISSIONS_API_LOADED =
            FabricLoader.getInstance().isModLoaded("fabric-permissions-api-v0");

    private PermissionBridge() {
    }

    public static boolean check(class_2168 source, String permission) {
        if (PERMISSIONS_API_LOADED) {
            return PermissionsApiSupport.check(source, permission);
        }
        // Without the Permissions API, every node in this mod maps to the same op-level 2 check.
        return source.method_9259(2);
    }

    /**
     * Isolates the Permissions API classes so they are only touched when the mod
     * is actually present.
     */
    private static final class PermissionsApiSupport {
        static boolean check(class_2168 source, String permission) {
            // The 2 is the op-level fallback used when the permission node is unset.
            return Permissions.check(source, permission, 2);
        }
    }
}
