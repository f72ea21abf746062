// Stand-in for Minecraft's play connection (class_3244), not the game's code: a packet sent to the client
// is printed as that client receives it.
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public void method_14364(Object packet) {
        field_14140.method_37908().method_8503().out.println("-> " + field_14140.name + ": " + packet);
    }
}
