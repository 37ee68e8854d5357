/*
 * Drives the client handler through the Forge bus alongside a TestHost. Each step posts a client
 * END tick and then runs one server tick. The HUD is read back as the strings recorded on a fresh
 * GuiGraphics. The first test holds the use key on a near maid, on one that is released early and
 * on one that is too far away; the second checks the HUD lines for a downed maid and for the
 * player's own knockdown and rescue.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.*;

import com.example.rescuemod.config.RescueConfig;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

class ClientRescueTest {
    private final Minecraft mc = Minecraft.m_91087_();

    /** Client and server ticks in turn, as the game runs them. */
    private static void ticks(TestHost host, int ticks) {
        for (int i = 0; i < ticks; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            host.tick(1);
        }
    }

    private static List<String> hud() {
        // A new GuiGraphics on each call keeps the list to the lines drawn in this one frame.
        GuiGraphics graphics = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics.drawn;
    }

    private static int timer(EntityMaid maid) {
        return maid.getPersistentData().m_128451_("knockDownTimer");
    }

    @Test
    void holdingUseRescuesDownedMaid() {
        TestHost host = new TestHost();
        host.player.m_6034_(1, 64, 0);
        EntityMaid maid = host.maid(0, true);
        int timer = timer(maid);
        int hold = RescueConfig.MAID_RESCUE_MAID_TICKS.get();
        mc.f_91077_ = new EntityHitResult(maid);
        mc.f_91066_.f_92095_.m_7249_(true);

        // One tick short of the hold length, no request has been sent yet, and the maid's timer
        // has not fallen while she is held.
        ticks(host, hold - 1);
        assertEquals(timer, timer(maid));
        assertTrue(maid.getPersistentData().m_128471_("isKnockDown"));
        // This tick brings the count up to holdTicksNeeded, which has no penalty at a count of 0,
        // so the request goes out.
        ticks(host, 1);
        assertFalse(maid.getPersistentData().m_128471_("isKnockDown"));
        assertEquals(RescueConfig.MAID_REVIVE_HEALTH.get().floatValue(), maid.m_21223_());
        assertEquals(1, maid.getFavorabilityManager().getFavorability());
        assertEquals("§a女仆救援成功！", host.player.lastMessage);
        // The revived maid has left DOWNED_MAIDS and the player is not down, so nothing is drawn.
        assertEquals(List.of(), hud());
        maid.m_146870_(); // so that no free maid comes to rescue the next two

        EntityMaid released = host.maid(0, true);
        mc.f_91077_ = new EntityHitResult(released);
        ticks(host, 10);
        mc.f_91066_.f_92095_.m_7249_(false);
        ticks(host, 5);
        // The timer ran only during the 5 ticks after release, not during the 10 held ticks.
        assertEquals(timer - 5, timer(released));

        // The player stands at x 1 and this maid at x -4, which is 5 blocks away and over the
        // default 3-block reach, so hold + 1 ticks does not revive her.
        EntityMaid far = host.maid(-RescueConfig.PLAYER_RESCUE_DISTANCE.get() - 1, true);
        mc.f_91077_ = new EntityHitResult(far);
        mc.f_91066_.f_92095_.m_7249_(true);
        ticks(host, hold + 1);
        assertTrue(far.getPersistentData().m_128471_("isKnockDown"));
    }

    @Test
    void hudShowsDownedMaidAndPlayerRescue() {
        TestHost host = new TestHost();
        assertEquals(List.of(), hud());

        EntityMaid maid = host.maid(0, true);
        mc.f_91077_ = new EntityHitResult(maid);
        assertEquals(List.of("§c女仆倒地，剩余 " + timer(maid) / 20 + " 秒"), hud());

        mc.f_91077_ = null;
        // A lethal hit on the player; one server tick later the client's down flag is set.
        host.player.m_6469_(host.player.m_269291_().m_269264_(), 100f);
        host.tick(1);
        assertEquals(List.of("§c已倒地，等待女仆救援"), hud());
        EntityMaid rescuer = host.maid(0, false);
        // The player stands at z 30, so this maid is 5 blocks away and has begun her rescue within
        // 10 ticks.
        rescuer.m_6034_(0, 64, 25);
        host.tick(10);
        assertEquals(List.of("§a女仆正在救援您"), hud());
    }
}
