// Stand-in for Minecraft's RenderType: a named render layer, compared by identity; nothing is drawn.
package net.minecraft.client.renderer;

public final class RenderType {
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType TRANSLUCENT = new RenderType("translucent");
    private static final RenderType LINES = new RenderType("lines");
    private static final RenderType END_PORTAL = new RenderType("end_portal");

    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType endPortal() {
        return END_PORTAL;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }
}
