// Stand-in for AE2's IActionSource: who performs a storage operation; empty() is "nobody in particular".
package appeng.api.networking.security;

public interface IActionSource {
    IActionSource EMPTY = new IActionSource() {
    };

    static IActionSource empty() {
        return EMPTY;
    }
}
