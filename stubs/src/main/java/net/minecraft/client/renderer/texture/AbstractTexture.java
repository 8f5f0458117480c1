// Stand-in for Minecraft's AbstractTexture: a GPU texture handle; here nothing is uploaded.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
