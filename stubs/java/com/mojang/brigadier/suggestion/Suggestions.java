// Stand-in for Brigadier's suggestions (a small replacement, not the library).
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {
}
