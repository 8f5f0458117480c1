// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type. The
// BufferSource only counts vertices, per type, and how many were flushed by endBatch.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Integer> pending = new HashMap<>();
        private final Map<RenderType, Integer> flushed = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return new CountingConsumer(renderType);
        }

        public void endBatch() {
            for (RenderType type : pending.keySet().toArray(new RenderType[0])) endBatch(type);
        }

        public void endBatch(RenderType renderType) {
            Integer n = pending.remove(renderType);
            if (n != null) flushed.merge(renderType, n, Integer::sum);
        }

        /** Stand-in reader: vertices of this type flushed by endBatch so far. */
        public int flushedVertices(RenderType renderType) {
            return flushed.getOrDefault(renderType, 0);
        }

        /** Stand-in: forgets every count. */
        public void reset() {
            pending.clear();
            flushed.clear();
        }

        private final class CountingConsumer implements VertexConsumer {
            private final RenderType type;

            CountingConsumer(RenderType type) {
                this.type = type;
            }

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                pending.merge(type, 1, Integer::sum);
                return this;
            }

            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                return this;
            }

            @Override
            public VertexConsumer setUv1(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer setUv2(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                return this;
            }
        }
    }
}
