// Stand-in for an ME network's storage: amounts per key, no limit; SIMULATE answers without changing the amounts.
package appeng.standin;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryStorage implements MEStorage {
    private final Map<AEKey, Long> amounts = new LinkedHashMap<>();

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (what == null || amount <= 0) {
            return 0;
        }
        if (mode == Actionable.MODULATE) {
            amounts.merge(what, amount, Long::sum);
        }
        // Every insert is accepted in full, while AE2 storage reports less when its cells lack
        // room.
        return amount;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long stored = what == null ? 0 : amounts.getOrDefault(what, 0L);
        long taken = Math.min(stored, Math.max(0, amount));
        if (taken > 0 && mode == Actionable.MODULATE) {
            if (taken == stored) {
                amounts.remove(what);
            } else {
                amounts.put(what, stored - taken);
            }
        }
        return taken;
    }

    /** What the storage holds, readable by tests. */
    public Map<AEKey, Long> contents() {
        return Collections.unmodifiableMap(amounts);
    }
}
