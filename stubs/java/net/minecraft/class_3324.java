// Stand-in for Minecraft's player manager (class_3324), not the game's code: the players online, in join order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    public List<class_3222> method_14571() {
        return players;
    }

    public void method_14581(Object packet) {
        players.forEach(player -> player.field_13987.method_14364(packet));
    }
}
