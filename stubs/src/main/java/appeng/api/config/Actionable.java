// Stand-in for AE2's Actionable: whether a storage operation really happens (MODULATE) or is only tried (SIMULATE).
package appeng.api.config;

public enum Actionable {
    MODULATE,
    SIMULATE
}
