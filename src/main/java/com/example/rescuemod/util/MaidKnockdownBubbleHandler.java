/*
 * Shows one randomly chosen text bubble over a maid for each knockdown or rescue event, and keeps
 * at most one bubble per maid tracked. Each public show method passes its own fixed message table
 * to showBubble. showBubble removes the previous bubble, adds the new one and stores the new key
 * under currentBubbleKey in the maid's persistent data. clearCurrentBubble reads that key back to
 * remove the bubble and the key.
 */
package com.example.rescuemod.util;

import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement.TextChatBubbleData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;

import org.slf4j.Logger;

/**
 * 女仆倒地时的聊天气泡处理器
 * 在倒地、被救后、玩家救援、女仆互相救援时显示不同的气泡文本
 */
public class MaidKnockdownBubbleHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    // 预定义的倒地气泡文本
    private static final String[] KNOCKDOWN_MESSAGES = {
            "呜呜...主人你在哪里？",
            "主人...不要抛下我...",
            "好疼...",
            "被打败了...",
            "我还要...保护主人...",
            "站不起来了...",
            "要死掉了呢...",
            "主人...危险...",
            "好想...主人能...",
            "为了主人...不行...",
    };

    // 被救后的气泡文本
    private static final String[] MAID_RESCUED_MESSAGES = {
            "呼...差点就...",
            "好疼...",
            "主人就像王子一样拯救了公主呢",
            "我还以为...再也见不到主人了...",
            "呜...差点死掉了...",
            "明明是女仆应该保护主人的...",
            "请惩罚没用的女仆吧...主人",
            "主人，好厉害！"
    };

    // 玩家倒地时女仆的气泡文本
    private static final String[] PLAYER_DOWN_MESSAGES = {
            "主人！！！",
            "不许伤害主人！！",
            "不可以！！",
            "为什么会这样..."
    };

    // 女仆救援玩家时的气泡文本
    private static final String[] MAID_RESCUE_PLAYER_MESSAGES = {
            "握紧我的手...嗯...没有什么能将我们分离，对吧",
            "人家差点以为...呜呜呜...",
            "笨蛋主人！呜呜！！！",
            "不许再做这种危险的行为了！不然我就...我就再也不会理你了！",
            "果然还是离不开本女仆嘛~",
    };

    // 女仆救援其他女仆时的气泡文本
    private static final String[] MAID_RESCUE_MAID_MESSAGES = {
            "别担心，主人和我会保护大家",
            "我是不会抛下同伴的",
            "坚持住，我帮你止血",
            "别怕，主人来帮我们了",
            "小心，会有点疼",
            "希望能帮上一点忙…",
            "好多血…"
    };

    // 被其他女仆救援后的气泡文本
    private static final String[] MAID_RESCUED_BY_MAID_MESSAGES = {
            "放心吧，我已经没事了",
            "主人放心，我已经没事了",
            "头有点晕...",
            "麻烦扶我一下"
    };

    /**
     * Returns at once when the maid's level has its f_46443_ flag set, the same guard the packet
     * handlers apply before touching state.
     */
    private static void showBubble(EntityMaid maid, String[] messages, String logLabel) {
        if (maid.m_9236_().f_46443_)
            return;
        try {
            // Clearing first keeps a single tracked bubble; otherwise the stored key would be
            // overwritten and the old bubble never removed here.
            clearCurrentBubble(maid);
            // The table length is the bound for the maid's random source, so any entry can be
            // chosen, e.g. one of eight for MAID_RESCUED_MESSAGES.
            int index = maid.m_217043_().m_188503_(messages.length);
            String message = messages[index];
            Component bubbleText = Component.m_237113_(message);
            long bubbleKey = maid.getChatBubbleManager().addChatBubble(
                    TextChatBubbleData.type2(bubbleText));
            // A negative key is not stored, so clearCurrentBubble will not try to remove it later;
            // any older key was already cleared above.
            if (bubbleKey >= 0) {
                maid.getPersistentData().m_128356_("currentBubbleKey", bubbleKey);
                LOGGER.debug("{}: {}", logLabel, message);
            }
        } catch (Throwable t) {
            // Any failure is logged and swallowed, so the caller's knockdown or rescue steps still
            // run.
            LOGGER.warn("Failed to show bubble ({}): {}", logLabel, t.getMessage());
        }
    }

    public static void showKnockdownBubble(EntityMaid maid) {
        showBubble(maid, KNOCKDOWN_MESSAGES, "Maid knockdown bubble");
    }

    public static void showMaidRescuedBubble(EntityMaid maid) {
        showBubble(maid, MAID_RESCUED_MESSAGES, "Maid rescued bubble");
    }

    public static void showPlayerDownBubble(EntityMaid maid) {
        showBubble(maid, PLAYER_DOWN_MESSAGES, "Player down bubble");
    }

    public static void showMaidRescuePlayerBubble(EntityMaid maid) {
        showBubble(maid, MAID_RESCUE_PLAYER_MESSAGES, "Maid rescue player bubble");
    }

    public static void showMaidRescueMaidBubble(EntityMaid maid) {
        showBubble(maid, MAID_RESCUE_MAID_MESSAGES, "Maid rescue maid bubble");
    }

    public static void showMaidRescuedByMaidBubble(EntityMaid maid) {
        showBubble(maid, MAID_RESCUED_BY_MAID_MESSAGES, "Maid rescued by maid bubble");
    }

    /**
     * Also called on its own, as RescuePacket does right before showing a new bubble.
     */
    public static void clearCurrentBubble(EntityMaid maid) {
        long currentBubbleKey = maid.getPersistentData().m_128454_("currentBubbleKey");
        // Any stored key is removed, zero included; with no key stored there is nothing to clear.
        if (maid.getPersistentData().m_128441_("currentBubbleKey")) {
            try {
                maid.getChatBubbleManager().removeChatBubble(currentBubbleKey);
            } catch (Throwable t) {
                LOGGER.warn("Failed to clear bubble: {}", t.getMessage());
            }
            // The key is dropped even when removal threw, so a stale key is not retried on every
            // later call.
            maid.getPersistentData().m_128473_("currentBubbleKey");
        }
    }
}
