// Stand-in for the Fabric Permissions API (not the library) with no permission provider installed: every
// check falls back to the source's op level, as that API does then.
package me.lucko.fabric.api.permissions.v0;

import net.minecraft.class_2168;

public final class Permissions {
    private Permissions() {
    }

    public static boolean check(class_2168 source, String permission, int defaultRequiredLevel) {
        return source.method_9259(defaultRequiredLevel);
    }
}
