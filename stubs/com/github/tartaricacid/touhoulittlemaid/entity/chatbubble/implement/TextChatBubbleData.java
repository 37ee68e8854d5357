// Stand-in for the maid mod's text chat bubble (Minecraft 1.20.1): holds the text.
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement;

import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.IChatBubbleData;

import net.minecraft.network.chat.Component;

public class TextChatBubbleData implements IChatBubbleData {
    private final Component text;

    private TextChatBubbleData(Component text) { this.text = text; }

    public static TextChatBubbleData type2(Component text) { return new TextChatBubbleData(text); }
}
