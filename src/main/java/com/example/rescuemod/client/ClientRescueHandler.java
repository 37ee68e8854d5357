/*
 * Runs on each client tick and on each GUI render, and the two share holdMaidId and holdTicks. The
 * tick step tracks which downed maid the use key is held on, tells the server each tick whether
 * holding goes on or stops, and sends a rescue request once the hold is long enough. The render
 * step draws text lines and progress bars from ClientRescueData, so the hold bar shows the tick
 * step's count. A maid is a target only while her id is in DOWNED_MAIDS, which the server's sync
 * messages fill.
 */
package com.example.rescuemod.client;

import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.network.NetworkHandler;
import com.example.rescuemod.network.RescuePacket;
import com.example.rescuemod.network.RescueStatePacket;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 客户端：长按使用键救援准星下的倒地女仆，并在 HUD 上显示倒地与救援进度。
 */
public class ClientRescueHandler {
    /** 正在长按救援的女仆 id，-1 表示没有 */
    private int holdMaidId = -1;
    /** 已长按的 tick 数 */
    private int holdTicks = 0;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both phases, so acting only at END adds one to the hold count per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no player or the key released the target is -1, which ends any hold in progress
        // below.
        int target = mc.f_91074_ != null && mc.f_91066_.f_92095_.m_90857_() ? downedMaidUnderCrosshair(mc) : -1;
        // 松开或移开视线：通知服务器一次，计时重来
        if (holdMaidId != -1 && target != holdMaidId) {
            NetworkHandler.INSTANCE.sendToServer(new RescueStatePacket(holdMaidId, false));
            holdTicks = 0;
        }
        holdMaidId = target;
        if (target == -1) return;
        // A true state message goes out on every held tick, not only the first.
        NetworkHandler.INSTANCE.sendToServer(new RescueStatePacket(target, true));
        // 长按时长与女仆互救相同
        if (++holdTicks >= holdTicksNeeded(target)) {
            NetworkHandler.INSTANCE.sendToServer(new RescuePacket(target));
            holdTicks = 0;
        }
    }

    @SubscribeEvent
    public void onRenderGui(RenderGuiEvent.Post event) {
        GuiGraphics graphics = event.getGuiGraphics();
        Minecraft mc = Minecraft.m_91087_();
        int x = graphics.m_280182_() / 2 - 50;
        int y = graphics.m_280206_() / 2 + 15;
        if (ClientRescueData.playerDown) {
            int[] progress = ClientRescueData.playerRescueProgress;
            // The server sends remaining ticks, so elapsed is total minus remaining; passing a
            // total of 0 draws the text with no bar.
            y = progress == null
                    ? drawLine(graphics, mc, x, y, "§c已倒地，等待女仆救援", 0, 0)
                    : drawLine(graphics, mc, x, y, "§a女仆正在救援您", progress[1] - progress[0], progress[1]);
        }
        int maidId = downedMaidUnderCrosshair(mc);
        if (maidId == -1) return;
        // The get cannot return null here because the crosshair check requires the key. The
        // division rounds down, so 1199 ticks show as 59 seconds.
        int secondsLeft = ClientRescueData.DOWNED_MAIDS.get(maidId)[0] / 20;
        y = drawLine(graphics, mc, x, y, "§c女仆倒地，剩余 " + secondsLeft + " 秒", 0, 0);
        if (holdMaidId == maidId) {
            y = drawLine(graphics, mc, x, y, "§e救援中...", holdTicks, holdTicksNeeded(maidId));
        }
        int[] maidRescue = ClientRescueData.MAID_RESCUE_PROGRESS.get(maidId);
        if (maidRescue != null) {
            drawLine(graphics, mc, x, y, "§a女仆正在救援她", maidRescue[1] - maidRescue[0], maidRescue[1]);
        }
    }

    /** 准星下倒地女仆的 id，没有则为 -1 */
    private static int downedMaidUnderCrosshair(Minecraft mc) {
        // A maid missing from DOWNED_MAIDS, such as one the server has already reported as up,
        // gives -1.
        return mc.f_91077_ instanceof EntityHitResult hit && hit.m_82443_() instanceof EntityMaid maid
                && ClientRescueData.DOWNED_MAIDS.containsKey(maid.m_19879_()) ? maid.m_19879_() : -1;
    }

    /**
     * Call this only for ids present in DOWNED_MAIDS; the count in slot 1 scales the penalty.
     */
    private static int holdTicksNeeded(int maidId) {
        return RescueConfig.MAID_RESCUE_MAID_TICKS.get()
                + ClientRescueData.DOWNED_MAIDS.get(maidId)[1] * RescueConfig.PENALTY_EXTRA_TICKS.get();
    }

    /** 一行文字，total > 0 时其下再画进度条；返回下一行的 y */
    private static int drawLine(GuiGraphics graphics, Minecraft mc, int x, int y, String text, int done, int total) {
        graphics.m_280488_(mc.f_91062_, text, x, y, 0xFFFFFF);
        y += 10;
        if (total > 0) {
            graphics.m_280509_(x, y, x + 100, y + 4, 0xFF404040);
            // Math.min keeps the fill within the 100-pixel track. For example, done 50 of total
            // 140 gives 5000 / 140 = 35 pixels.
            graphics.m_280509_(x, y, x + 100 * Math.min(done, total) / total, y + 4, 0xFF55FF55);
            y += 8;
        }
        return y;
    }
}
