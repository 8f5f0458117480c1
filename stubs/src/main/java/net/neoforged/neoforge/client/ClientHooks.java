// Stand-in for NeoForge's ClientHooks: the client helper checks the mod calls.
package net.neoforged.neoforge.client;

import net.minecraft.world.entity.Entity;

public class ClientHooks {
    /** Name tags show within 64 blocks. */
    public static boolean isNameplateInRenderDistance(Entity entity, double squareDistance) {
        return squareDistance <= 64.0 * 64.0;
    }
}
