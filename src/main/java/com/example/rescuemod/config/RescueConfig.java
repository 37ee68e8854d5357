/*
 * Builds the COMMON config spec in a single pass over one Forge builder. Each value is read with
 * get() at the moment it is used, so every reader sees the loaded file. Every numeric entry gives
 * a default, a minimum and a maximum through defineInRange.
 */
package com.example.rescuemod.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 倒地与救援的通用配置（COMMON）。时长均以 tick 计，距离以方块计。
 */
public class RescueConfig {
    /**
     * Static fields initialize from top to bottom, so every define call runs on this builder
     * before SPEC is built at the end.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * At 20 ticks per second the default of 1200 ticks is 60 seconds, which is the value the HUD
     * counts down.
     */
    public static final ForgeConfigSpec.IntValue MAID_KNOCKDOWN_DURATION = BUILDER
            .comment("女仆倒地后多少 tick 无人救援即死亡")
            .defineInRange("maidKnockdownDuration", 1200, 1, 72000);
    public static final ForgeConfigSpec.IntValue MAID_REVIVE_HEALTH = BUILDER
            .comment("女仆被救起后的血量")
            .defineInRange("maidReviveHealth", 10, 1, 1024);
    public static final ForgeConfigSpec.DoubleValue PLAYER_RESCUE_DISTANCE = BUILDER
            .comment("玩家长按救援女仆的最大距离")
            .defineInRange("playerRescueDistance", 3.0, 0.5, 16.0);
    /**
     * The defaults pair this 2-block start with a 4-block keep range, so a maid that drifts
     * slightly after starting does not drop the rescue.
     */
    public static final ForgeConfigSpec.DoubleValue MAID_RESCUE_TRIGGER_DISTANCE = BUILDER
            .comment("女仆走到多近时开始救援")
            .defineInRange("maidRescueTriggerDistance", 2.0, 0.5, 16.0);
    public static final ForgeConfigSpec.DoubleValue MAID_RESCUE_CANCEL_DISTANCE = BUILDER
            .comment("救援中的女仆在此距离内仍算在场（应大于触发距离）")
            .defineInRange("maidRescueCancelDistance", 4.0, 0.5, 32.0);
    public static final ForgeConfigSpec.IntValue MAID_SEARCH_RANGE = BUILDER
            .comment("寻找可救援女仆的范围")
            .defineInRange("maidSearchRange", 16, 1, 128);
    public static final ForgeConfigSpec.IntValue MAID_RESCUE_TICKS = BUILDER
            .comment("女仆救起玩家所需 tick")
            .defineInRange("maidRescueTicks", 100, 1, 72000);
    /**
     * The client uses this value as the base hold length and adds PENALTY_EXTRA_TICKS for each
     * consecutive knockdown. With the defaults that gives 100, then 120, then 140 ticks.
     */
    public static final ForgeConfigSpec.IntValue MAID_RESCUE_MAID_TICKS = BUILDER
            .comment("女仆救起女仆（或玩家长按救起女仆）所需 tick")
            .defineInRange("maidRescueMaidTicks", 100, 1, 72000);
    /**
     * The minimum of 0 allows the repeat-knockdown penalty to be switched off.
     */
    public static final ForgeConfigSpec.IntValue PENALTY_EXTRA_TICKS = BUILDER
            .comment("每次连续倒地额外增加的救援 tick")
            .defineInRange("penaltyExtraTicks", 20, 0, 72000);
    public static final ForgeConfigSpec.IntValue PLAYER_KNOCKDOWN_HEALTH = BUILDER
            .comment("玩家倒地时的血量上限")
            .defineInRange("playerKnockdownHealth", 10, 1, 1024);
    public static final ForgeConfigSpec.IntValue STATUS_MESSAGE_INTERVAL = BUILDER
            .comment("倒地玩家状态消息的间隔 tick")
            .defineInRange("statusMessageInterval", 20, 0, 72000);
    /**
     * With the default of 40, a downed player loses 1 health every 2 seconds while no one rescues
     * him.
     */
    public static final ForgeConfigSpec.IntValue PLAYER_BLEED_INTERVAL = BUILDER
            .comment("倒地玩家无人救援时每隔多少 tick 失血 1 点")
            .defineInRange("playerBleedInterval", 40, 1, 72000);
    public static final ForgeConfigSpec.BooleanValue MAID_AUTO_RESCUE_MAID_ENABLED = BUILDER
            .comment("空闲女仆是否自动救援倒地的女仆")
            .define("maidAutoRescueMaidEnabled", true);

    /**
     * SPEC must stay the last field; RescueMod registers it as COMMON.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();
}
