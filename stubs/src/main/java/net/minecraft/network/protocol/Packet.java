// Stand-in for Minecraft's Packet: a message to a packet listener; handle(listener) applies it.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void handle(T listener);
}
