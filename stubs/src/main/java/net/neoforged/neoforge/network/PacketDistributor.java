// Stand-in for NeoForge's PacketDistributor: a payload is written with its registered stream codec
// into a buffer, read back, and handed to the handler registered for the receiving side. Only the
// local (single-player) connection exists: the client is the server's local player.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client: runs the serverbound handler with the server's local player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Needs an integrated server in this JVM and runs the handler at once on the calling
        // thread; NeoForge sends a packet over the connection, to remote servers too.
        MinecraftServer server = requireServer();
        ServerPlayer player = server.localPlayer();
        if (player == null) {
            throw new IllegalStateException("No local player is connected to the server");
        }
        deliver(server, payload, PayloadRegistrar.Direction.TO_SERVER, player);
        for (CustomPacketPayload extra : payloads) {
            deliver(server, extra, PayloadRegistrar.Direction.TO_SERVER, player);
        }
    }

    /** From the server: delivered only when the player is the local client's player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = requireServer();
        // Players other than the local one get nothing here, whereas NeoForge sends to any
        // connected player.
        if (player == null || server.localPlayer() != player) {
            return;
        }
        toLocalClient(server, payload, payloads);
    }

    /** From the server: delivered to the local client when its player is in that level. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        MinecraftServer server = requireServer();
        ServerPlayer local = server.localPlayer();
        // Chunk tracking is not checked: being in the level is enough here, unlike NeoForge.
        if (local == null || local.level() != level) {
            return;
        }
        toLocalClient(server, payload, payloads);
    }

    private static void toLocalClient(MinecraftServer server, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player clientPlayer = Minecraft.getInstance().player;
        if (clientPlayer == null) {
            return;
        }
        deliver(server, payload, PayloadRegistrar.Direction.TO_CLIENT, clientPlayer);
        for (CustomPacketPayload extra : payloads) {
            deliver(server, extra, PayloadRegistrar.Direction.TO_CLIENT, clientPlayer);
        }
    }

    private static MinecraftServer requireServer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            throw new IllegalStateException("No server is running");
        }
        return server;
    }

    private static void deliver(MinecraftServer server, CustomPacketPayload payload, PayloadRegistrar.Direction direction,
            Player receiver) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.find(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " was never registered");
        }
        if (registration.direction() != direction) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent " + direction);
        }
        handle(registration, payload, server, receiver);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> registration,
            CustomPacketPayload payload, MinecraftServer server, Player receiver) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registration.codec();
        try {
            codec.encode(buf, (T) payload);
            T received = codec.decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes()
                        + " bytes unread");
            }
            registration.handler().handle(received, new Context(receiver));
        } finally {
            buf.release();
        }
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // Runs the task at once on the calling thread; NeoForge queues it for the receiving
            // side's main thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
