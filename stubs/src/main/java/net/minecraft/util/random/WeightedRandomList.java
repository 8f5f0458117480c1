// Stand-in for Minecraft's WeightedRandomList: a list of weighted entries with a weighted random pick.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

public class WeightedRandomList<E extends WeightedEntry> {
    private final List<E> items;
    private final int totalWeight;

    private WeightedRandomList(List<? extends E> items) {
        this.items = List.copyOf(items);
        // The weights are summed as int, which wraps past Integer.MAX_VALUE; vanilla sums them as
        // long and throws IllegalArgumentException once the total exceeds it.
        this.totalWeight = this.items.stream().mapToInt(e -> e.getWeight().asInt()).sum();
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> create() { return new WeightedRandomList<>(List.of()); }

    @SafeVarargs
    public static <E extends WeightedEntry> WeightedRandomList<E> create(E... items) { return new WeightedRandomList<>(List.of(items)); }

    public static <E extends WeightedEntry> WeightedRandomList<E> create(List<E> items) { return new WeightedRandomList<>(items); }

    public boolean isEmpty() { return items.isEmpty(); }

    public List<E> unwrap() { return items; }

    public Optional<E> getRandom(RandomSource random) {
        if (totalWeight == 0) return Optional.empty();
        int pick = random.nextInt(totalWeight);
        for (E e : items) {
            pick -= e.getWeight().asInt();
            if (pick < 0) return Optional.of(e);
        }
        return Optional.empty();
    }
}
