/*
 * Ranks players for the tab list by rendering each sort key in every player's context and
 * comparing the trimmed values key by key. A later key is consulted only when all earlier keys
 * tie. The sorted position becomes an integer order, with the first player getting the largest
 * value, which the manager stores and the order hook returns.
 */
package mc.mental.tablist;

import eu.pb4.placeholders.api.PlaceholderContext;
import eu.pb4.placeholders.api.node.TextNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mc.mental.text.TextRenderer;

import net.minecraft.class_3222;

/**
 * Pure sorting logic: renders each sort key per player, compares values key by key
 * (numbers descending and above text, text case-insensitive alphabetical), and assigns
 * descending list order values.
 */
public final class TabListSorter {

    private TabListSorter() {
    }

    public static Map<UUID, Integer> assignOrders(final List<class_3222> players, final List<TextNode> sortKeys) {
        // No keys or no players gives an empty map, so every player falls back to order 0.
        if (sortKeys.isEmpty() || players.isEmpty()) {
            return Map.of();
        }
        final List<SortEntry> entries = new ArrayList<>(players.size());
        for (final class_3222 player : players) {
            final PlaceholderContext context = TextRenderer.contextOf(player);
            final String[] values = new String[sortKeys.size()];
            for (int i = 0; i < sortKeys.size(); i++) {
                // Trimming lets padded output such as " 5 " still parse as a number.
                values[i] = TextRenderer.render(sortKeys.get(i), context, "sorting.keys[" + i + "]", "").getString().trim();
            }
            entries.add(new SortEntry(player.method_5667(), values));
        }
        // List.sort is stable, so players that tie on every key keep their input order.
        entries.sort(comparator(sortKeys.size()));

        final Map<UUID, Integer> orders = new HashMap<>(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            // With three entries the first gets 3, the second 2 and the last 1, so orders are
            // always at least 1.
            orders.put(entries.get(i).uuid(), entries.size() - i);
        }
        return orders;
    }

    private static Comparator<SortEntry> comparator(final int keyCount) {
        // keyCount is at least 1 here because of the early return, so the chain is never left
        // null.
        Comparator<SortEntry> comparator = null;
        for (int i = 0; i < keyCount; i++) {
            final int index = i;
            final Comparator<SortEntry> next = (a, b) -> compareValues(a.values()[index], b.values()[index]);
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        return comparator;
    }

    /**
     * Example: "10" against "2" gives Double.compare(2, 10) = -1, so "10" comes first; "5" against
     * "abc" gives -1, so the number ranks above the text.
     */
    private static int compareValues(final String a, final String b) {
        final Double numA = tryParse(a);
        final Double numB = tryParse(b);
        if (numA != null && numB != null) {
            // Descending: larger value = higher tab list position.
            return Double.compare(numB, numA);
        }
        if (numA != null) {
            return -1; // Numeric values sort above non-numeric ones.
        }
        if (numB != null) {
            return 1;
        }
        return a.compareToIgnoreCase(b);
    }

    private static Double tryParse(final String value) {
        // An empty string is neither a number nor an error; it is treated as text and compared
        // alphabetically.
        if (value.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(value);
        } catch (final NumberFormatException exception) {
            return null;
        }
    }

    private record SortEntry(UUID uuid, String[] values) {
    }
}
