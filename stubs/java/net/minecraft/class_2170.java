// Stand-in for Minecraft's command manager (class_2170), not the game's code: its two builder shortcuts.
package net.minecraft;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

public final class class_2170 {
    private class_2170() {
    }

    public static ArgumentBuilder<class_2168> method_9247(String name) {
        return ArgumentBuilder.literal(name);
    }

    /**
     * The type is ignored here; the game passes it on to the argument builder.
     */
    public static ArgumentBuilder<class_2168> method_9244(String name, StringArgumentType type) {
        return ArgumentBuilder.argument(name);
    }
}
