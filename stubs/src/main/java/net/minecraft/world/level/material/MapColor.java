// Stand-in for Minecraft's MapColor: map colours by id, packed with a brightness into a map byte.
package net.minecraft.world.level.material;

public class MapColor {
    private static final MapColor[] BY_ID = new MapColor[64];
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor PLANT = new MapColor(7, 0x007C00);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor COLOR_GRAY = new MapColor(21, 0x4C4C4C);
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor(22, 0x999999);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
        BY_ID[id] = this;
    }

    public static MapColor byId(int id) {
        // Masks the id to 0..63, so out-of-range ids wrap (70 gives 6, METAL); Minecraft's byId
        // throws for ids outside its table.
        MapColor c = BY_ID[id & 63];
        return c == null ? NONE : c;
    }

    public int calculateRGBColor(Brightness brightness) {
        if (this == NONE) return 0;
        int r = (col >> 16 & 255) * brightness.modifier / 255;
        int g = (col >> 8 & 255) * brightness.modifier / 255;
        int b = (col & 255) * brightness.modifier / 255;
        return 0xFF000000 | b << 16 | g << 8 | r;
    }

    public byte getPackedId(Brightness brightness) { return (byte) (id << 2 | brightness.id & 3); }

    /** The ABGR colour of a packed map byte. */
    public static int getColorFromPackedId(int packed) {
        int p = packed & 255;
        return byId(p >> 2).calculateRGBColor(Brightness.byId(p & 3));
    }

    public enum Brightness {
        LOW(0, 180), NORMAL(1, 220), HIGH(2, 255), LOWEST(3, 135);

        public final int id;
        public final int modifier;

        Brightness(int id, int modifier) {
            this.id = id;
            this.modifier = modifier;
        }

        public static Brightness byId(int id) { return values()[id & 3]; }
    }
}
