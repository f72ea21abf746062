// Stand-in for Brigadier's message (a small replacement, not the library): a text that can be read as a string.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
