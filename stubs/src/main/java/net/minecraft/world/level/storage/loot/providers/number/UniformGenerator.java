// Stand-in for Minecraft's UniformGenerator: a uniform random number between min and max.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

public record UniformGenerator(NumberProvider min, NumberProvider max) implements NumberProvider {
    public static UniformGenerator between(float min, float max) {
        return new UniformGenerator(ConstantValue.exactly(min), ConstantValue.exactly(max));
    }

    @Override
    public int getInt(LootContext context) {
        int lo = min.getInt(context);
        int hi = max.getInt(context);
        // When hi < lo this gives lo; Minecraft's nextInt then gets a non-positive bound and
        // throws.
        return hi <= lo ? lo : lo + context.getRandom().nextInt(hi - lo + 1);
    }

    @Override
    public float getFloat(LootContext context) {
        float lo = min.getFloat(context);
        float hi = max.getFloat(context);
        return hi <= lo ? lo : lo + context.getRandom().nextFloat() * (hi - lo);
    }
}
