// Stand-in for Placeholder API's text node (a small replacement, not the library): a parsed text that builds
// a styled text for one player each time it renders.
package eu.pb4.placeholders.api.node;

import eu.pb4.placeholders.api.PlaceholderContext;

import java.util.List;

import net.minecraft.class_2561;

public interface TextNode {
    class_2561 toText(PlaceholderContext context);

    static TextNode of(String text) {
        return context -> class_2561.method_43470(text);
    }

    static TextNode asSingle(List<TextNode> nodes) {
        return context -> {
            class_2561 text = class_2561.method_43470("");
            nodes.forEach(node -> text.siblings.add(node.toText(context)));
            return text;
        };
    }
}
