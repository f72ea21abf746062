// Stand-in for Minecraft's command source (class_2168), not the game's code: a name, an op level and the
// server; feedback and errors are printed.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public record class_2168(String name, int opLevel, MinecraftServer method_9211) {
    public boolean method_9259(int level) {
        return opLevel >= level;
    }

    /**
     * broadcastToOps is ignored here; the game also tells other ops when it is true.
     */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        method_9211.out.println("[" + name + "] " + message.get());
    }

    public void method_9213(class_2561 message) {
        method_9211.out.println("[" + name + "] " + message);
    }
}
