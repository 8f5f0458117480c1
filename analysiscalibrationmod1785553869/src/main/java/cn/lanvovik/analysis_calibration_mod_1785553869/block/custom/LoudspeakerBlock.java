package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A plain block. A quantum terminal with a loudspeaker on top, or a loudspeaker bound with the
 * interaction binder, is recognised by this class.
 */
public class LoudspeakerBlock extends Block {
    public static final MapCodec<LoudspeakerBlock> CODEC = simpleCodec(LoudspeakerBlock::new);

    public LoudspeakerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
