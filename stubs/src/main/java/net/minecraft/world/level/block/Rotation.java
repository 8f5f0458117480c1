// Stand-in for Minecraft's Rotation: a quarter-turn count about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Direction rotate(Direction dir) {
        if (dir.getAxis() == Direction.Axis.Y) return dir;
        Direction d = dir;
        for (int i = 0; i < ordinal(); i++) d = d.getClockWise();
        return d;
    }

    public Rotation getRotated(Rotation other) {
        return values()[(ordinal() + other.ordinal()) % 4];
    }
}
