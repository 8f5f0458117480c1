// Stand-in for Minecraft's Mth: small math helpers (floor/ceil, clamp, lerp, trigonometry, colours).
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180);
    public static final float RAD_TO_DEG = (float) (180 / Math.PI);

    private Mth() {}

    /**
     * Math.sin and Math.cos are used directly; vanilla reads both from a 65536-entry lookup table,
     * so results differ slightly.
     */
    public static float sin(float value) { return (float) Math.sin(value); }

    public static float cos(float value) { return (float) Math.cos(value); }

    public static float sqrt(float value) { return (float) Math.sqrt(value); }

    public static int floor(float value) { return (int) Math.floor(value); }

    public static int floor(double value) { return (int) Math.floor(value); }

    public static long lfloor(double value) { return (long) Math.floor(value); }

    public static int ceil(float value) { return (int) Math.ceil(value); }

    public static int ceil(double value) { return (int) Math.ceil(value); }

    public static int abs(int value) { return Math.abs(value); }

    public static float abs(float value) { return Math.abs(value); }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

    public static long clamp(long value, long min, long max) { return Math.min(Math.max(value, min), max); }

    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    public static float lerp(float delta, float from, float to) { return from + delta * (to - from); }

    public static double lerp(double delta, double from, double to) { return from + delta * (to - from); }

    public static float frac(float value) { return value - floor(value); }

    public static double frac(double value) { return value - lfloor(value); }

    public static int positiveModulo(int value, int mod) { return Math.floorMod(value, mod); }

    public static float wrapDegrees(float degrees) {
        float d = degrees % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }

    public static double wrapDegrees(double degrees) {
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    public static int nextInt(RandomSource random, int min, int max) { return min >= max ? min : random.nextInt(max - min + 1) + min; }

    public static float nextFloat(RandomSource random, float min, float max) { return min >= max ? min : random.nextFloat() * (max - min) + min; }

    public static double nextDouble(RandomSource random, double min, double max) { return min >= max ? min : random.nextDouble() * (max - min) + min; }

    public static int color(int r, int g, int b) { return (r << 16) | (g << 8) | b; }

    /** HSV (each 0..1) to a packed 0xRRGGBB colour. */
    public static int hsvToRgb(float hue, float saturation, float value) {
        // The hue is wrapped into 0..1 first and sector 5 is the default case. Vanilla neither
        // wraps nor falls back, so a negative hue makes it throw.
        float h = (hue - (float) Math.floor(hue)) * 6f;
        int sector = (int) h % 6;
        float f = h - (int) h;
        float p = value * (1 - saturation), q = value * (1 - f * saturation), t = value * (1 - (1 - f) * saturation);
        float[] rgb = switch (sector) {
            case 0 -> new float[] {value, t, p};
            case 1 -> new float[] {q, value, p};
            case 2 -> new float[] {p, value, t};
            case 3 -> new float[] {p, q, value};
            case 4 -> new float[] {t, p, value};
            default -> new float[] {value, p, q};
        };
        return clamp((int) (rgb[0] * 255), 0, 255) << 16 | clamp((int) (rgb[1] * 255), 0, 255) << 8 | clamp((int) (rgb[2] * 255), 0, 255);
    }}
