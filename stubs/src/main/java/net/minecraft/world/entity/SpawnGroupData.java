// Stand-in for Minecraft's SpawnGroupData: data shared by mobs spawned together (unused here).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
