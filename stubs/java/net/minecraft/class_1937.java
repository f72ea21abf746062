// Stand-in for Minecraft's world (class_1937), not the game's code: it only knows its server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public record class_1937(MinecraftServer method_8503) {
}
