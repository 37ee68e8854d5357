/*
 * Mod entry point that wires the rescue feature together at construction. It registers the COMMON
 * config spec, the network channel's messages and the server tick handler on the Forge bus. It
 * adds the client hold-to-rescue and HUD handler only on a client distribution.
 */
package com.example.rescuemod;

import com.example.rescuemod.client.ClientRescueHandler;
import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.event.TickEventHandler;
import com.example.rescuemod.network.NetworkHandler;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * 女仆倒地与救援模组入口：注册配置、网络消息、服务器事件处理与客户端的长按救援和 HUD。
 */
@Mod("rescuemod")
public class RescueMod {
    public RescueMod() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, RescueConfig.SPEC);
        NetworkHandler.register();
        MinecraftForge.EVENT_BUS.register(new TickEventHandler());
        // The client handler reads Minecraft client state such as the crosshair hit and key
        // bindings, so a dedicated server skips registering it.
        if (FMLEnvironment.dist.isClient()) {
            MinecraftForge.EVENT_BUS.register(new ClientRescueHandler());
        }
    }
}
