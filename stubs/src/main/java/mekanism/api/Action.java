// Stand-in for Mekanism's Action: EXECUTE really moves contents, SIMULATE only reports what would move.
package mekanism.api;

public enum Action {
    EXECUTE,
    SIMULATE;

    public boolean execute() {
        return this == EXECUTE;
    }
}
