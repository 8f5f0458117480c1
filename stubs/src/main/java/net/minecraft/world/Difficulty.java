// Stand-in for Minecraft's Difficulty: the game difficulties with their ids.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public int getId() { return ordinal(); }

    public static Difficulty byId(int id) { return values()[Math.floorMod(id, 4)]; }
}
