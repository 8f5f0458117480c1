// Stand-in for NeoForge's PayloadRegistrar: records, per payload type, its stream codec, its
// handler and the direction it travels; PacketDistributor delivers through these records.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** Which way a payload may travel. */
    public enum Direction {
        TO_SERVER,
        TO_CLIENT
    }

    /** A registered payload type. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction,
            String version) {
    }

    private static final Map<ResourceLocation, Registration<?>> REGISTERED = new ConcurrentHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, reader, handler, Direction.TO_SERVER, version));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, reader, handler, Direction.TO_CLIENT, version));
    }

    private PayloadRegistrar add(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (REGISTERED.putIfAbsent(id, registration) != null) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
        return this;
    }

    /** Stand-in only: the registration for a payload type id, or null. */
    public static Registration<?> find(ResourceLocation id) {
        return REGISTERED.get(id);
    }
}
