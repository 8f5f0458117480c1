// Stand-in for Minecraft's BlockAndTintGetter: a BlockGetter that colour handlers read (no light/tint data here).
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
