// Stand-in for the maid mod's chat bubble manager (Minecraft 1.20.1): the bubbles shown, by key.
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble;

import java.util.HashMap;
import java.util.Map;

public class ChatBubbleManager {
    private final Map<Long, IChatBubbleData> bubbles = new HashMap<>();
    private long nextKey = 1;

    public long addChatBubble(IChatBubbleData data) {
        bubbles.put(nextKey, data);
        return nextKey++;
    }

    public void removeChatBubble(long key) { bubbles.remove(key); }
}
