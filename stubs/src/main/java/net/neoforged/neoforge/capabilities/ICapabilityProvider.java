// Stand-in for NeoForge's ICapabilityProvider: answers a capability for an object (stack, block
// entity, entity) and a context (e.g. the side).
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
