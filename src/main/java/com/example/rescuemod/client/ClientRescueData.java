package com.example.rescuemod.client;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端记录的倒地与救援状态，由服务器发来的四种消息写入，供长按救援与 HUD 读取。
 */
public class ClientRescueData {
    /** 倒地女仆：实体 id -> {剩余 tick, 连续倒地次数} */
    public static final Map<Integer, int[]> DOWNED_MAIDS = new HashMap<>();
    /** 女仆互救进度：被救女仆 id -> {剩余 tick, 总 tick} */
    public static final Map<Integer, int[]> MAID_RESCUE_PROGRESS = new HashMap<>();
    /** 女仆救援本玩家的进度 {剩余 tick, 总 tick}，null 表示无人救援 */
    public static int[] playerRescueProgress;
    /** 本玩家是否倒地 */
    public static boolean playerDown;
}
