// Stand-in for Forge's ModConfig (Minecraft 1.20.1): the config types.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }
}
