// Stand-in for Minecraft's player list update packet (class_2703), not the game's code: one entry per player,
// built from the player as the game builds it, so the mixins on class_3222 and on the entry apply.
package net.minecraft;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

public class class_2703 {
    private final List<class_2705> entries;

    public class_2703(EnumSet<class_5893> actions, Collection<class_3222> players) {
        // actions is ignored, so every field is shown; the game sends a client only the fields of
        // the actions given.
        this.entries = players.stream().map(class_2705::new).toList();
    }

    @Override
    public String toString() {
        return "player list " + entries.stream().map(class_2705::toString).collect(Collectors.joining("; "));
    }

    /** The actions: display name, list order and listed. */
    public enum class_5893 {
        field_29139,
        field_52324,
        field_40700
    }

    public record class_2705(String profileName, class_2561 displayName, boolean listed, int listOrder) {
        public class_2705(class_3222 player) {
            this(player.name, player.method_14206(), true, player.method_61272());
        }

        @Override
        public String toString() {
            return profileName + " name=" + (displayName == null ? "(vanilla)" : displayName)
                    + " order=" + listOrder + " listed=" + listed;
        }
    }
}
