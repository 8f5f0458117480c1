// Stand-in for Minecraft's Mirror: flips along an axis.
package net.minecraft.world.level.block;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK
}
