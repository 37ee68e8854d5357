// Stand-in for the maid mod's chat bubble data type (Minecraft 1.20.1).
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble;

public interface IChatBubbleData {
}
