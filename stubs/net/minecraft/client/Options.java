// Stand-in for Minecraft 1.20.1's Options: the use key.
package net.minecraft.client;

public class Options {
    public final KeyMapping f_92095_ = new KeyMapping();
}
