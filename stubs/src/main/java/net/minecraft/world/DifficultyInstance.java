// Stand-in for Minecraft's DifficultyInstance: the local difficulty at a place and time.
package net.minecraft.world;

/**
 * Unlike Minecraft's DifficultyInstance, this stub ignores chunkInhabitedTime and does not cap the
 * moon-phase term.
 */
public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonPhaseFactor) {
        this.base = base;
        this.effectiveDifficulty = base == Difficulty.PEACEFUL ? 0.0F
                : base.getId() * (0.75F + Math.min(levelTime / 1_440_000F, 1.0F) * 0.25F + moonPhaseFactor * 0.25F);
    }

    public Difficulty getDifficulty() { return base; }

    public float getEffectiveDifficulty() { return effectiveDifficulty; }
}
