/*
 * Defines the profile schema that Configurate maps from each profile's YAML file, with nested
 * sections for the player name format, sorting, visibility and update intervals. A fresh instance
 * also serves as the built-in defaults ConfigManager renders during its class initialization.
 * After mapping, ConfigManager's validate checks the header, the footer, the intervals, the format
 * and the sort keys.
 */
package mc.mental.config;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.configurate.objectmapping.ConfigSerializable;
import org.spongepowered.configurate.objectmapping.meta.Comment;
import org.spongepowered.configurate.objectmapping.meta.Setting;

@ConfigSerializable
public class TabCoreConfig {
    @Comment("Tab list header lines.\n"
            + "Formatting uses Placeholder API's QuickText tags: <gradient:#55FFFF:#00AAFF>...</gradient>, <red>, <bold>\n"
            + "Placeholders like %player:ping% are supported everywhere. Docs: https://placeholders.pb4.eu/")
    public List<String> header = new ArrayList<>(List.of(
            "<gradient:#55FFFF:#00AAFF>My Server</gradient>",
            "",
            "Players: %server:online%/%server:max_players%"));

    @Comment("Tab list footer lines.")
    public List<String> footer = new ArrayList<>(List.of(
            "",
            "TPS: %server:tps%",
            "Ping: %player:ping% ms"));

    /**
     * Under the dashed naming scheme this section's YAML key is player-format, while sorting,
     * visibility and update keep their own names.
     */
    public PlayerFormat playerFormat = new PlayerFormat();

    public Sorting sorting = new Sorting();

    public Visibility visibility = new Visibility();

    public Update update = new Update();

    @ConfigSerializable
    public static class PlayerFormat {
        @Comment("Set to false to leave vanilla tab names untouched.")
        public boolean enabled = true;

        @Setting("default")
        @Comment("Format applied to every player's name in the tab list.")
        public String format = "%player:displayname%";
    }

    @ConfigSerializable
    public static class Sorting {
        @Comment("Set to false to keep vanilla tab order.")
        public boolean enabled = true;

        /**
         * validate requires at least one key while sorting is enabled.
         */
        @Comment("Ordered sort keys, evaluated per player.\n"
                + "Numeric values sort high-to-low, text sorts A-to-Z.\n"
                + "Example: put \"%luckperms:weight%\" first if LuckPerms is installed.")
        public List<String> keys = new ArrayList<>(List.of("%player:name%"));
    }

    @ConfigSerializable
    public static class Visibility {
        /**
         * Read as hide-spectators under the dashed naming scheme.
         */
        @Comment("Hide players in spectator mode from the tab list.")
        public boolean hideSpectators = false;

        @Comment("Placeholder condition; a player is hidden while this renders to \"true\" "
                + "(e.g. a vanish mod's placeholder). Empty = disabled.")
        public String hideCondition = "";
    }

    @ConfigSerializable
    public static class Update {
        /**
         * Both intervals must be at least 1, or validate rejects the profile; they are read as
         * header-footer and player-names.
         */
        @Comment("Header/footer resend interval in ticks (20 = 1 second).")
        public int headerFooter = 20;

        @Comment("Player name/order/visibility refresh interval in ticks.")
        public int playerNames = 40;
    }
}
