// Stand-in for Minecraft's EntityAttachment: named points on an entity (where a name tag sits, ...).
package net.minecraft.world.entity;

public enum EntityAttachment {
    PASSENGER, VEHICLE, NAME_TAG, WARDEN_CHEST
}
