// Stand-in for Forge's FMLEnvironment (Minecraft 1.20.1): server and client run in one process, so the side is the client.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
