// Stand-in for Minecraft's text (class_2561), not the game's code: a literal with a colour, bold and child
// texts, enough to carry the mod's formatting to a client and to show it.
package net.minecraft;

import com.mojang.brigadier.Message;

import java.util.ArrayList;
import java.util.List;

public class class_2561 implements Message {
    private final String text;
    /** A colour name or "#RRGGBB"; null takes the parent's. */
    public String color;
    public boolean bold;
    public final List<class_2561> siblings = new ArrayList<>();

    private class_2561(String text) {
        this.text = text;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    public class_2561 method_27692(class_124 formatting) {
        color = formatting.colorName;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    /** The text as a client shows it: each change of style is written as {colour,bold}, {} for plain. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        write(out, new String[] {""}, null, false);
        return out.toString();
    }

    private void write(StringBuilder out, String[] lastStyle, String parentColor, boolean parentBold) {
        String shownColor = color != null ? color : parentColor;
        boolean shownBold = bold || parentBold;
        String style = shownColor == null ? (shownBold ? "bold" : "") : shownColor + (shownBold ? ",bold" : "");
        if (!text.isEmpty()) {
            if (!style.equals(lastStyle[0])) {
                out.append('{').append(style).append('}');
                lastStyle[0] = style;
            }
            out.append(text);
        }
        siblings.forEach(sibling -> sibling.write(out, lastStyle, shownColor, shownBold));
    }
}
