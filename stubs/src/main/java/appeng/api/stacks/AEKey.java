// Stand-in for AE2's AEKey: what an ME network stores, without an amount.
package appeng.api.stacks;

public abstract class AEKey {
}
