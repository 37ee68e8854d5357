// Stand-in for Minecraft 1.20.1's client: the player, options, crosshair target and font.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player: in this one-process stand-in, the ServerPlayer the client plays. */
    public Player f_91074_;
    public final Options f_91066_ = new Options();
    public HitResult f_91077_;
    public final Font f_91062_ = new Font();

    public static Minecraft m_91087_() { return INSTANCE; }
}
