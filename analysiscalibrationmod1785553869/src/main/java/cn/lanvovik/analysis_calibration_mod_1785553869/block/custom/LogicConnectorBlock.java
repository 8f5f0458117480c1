/*
 * A plain block with no behaviour of its own, which provides the map codec the block system asks
 * for through codec().
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class LogicConnectorBlock extends Block {
    /**
     * simpleCodec builds the block from its properties alone, matching the single-argument
     * constructor.
     */
    public static final MapCodec<LogicConnectorBlock> CODEC = simpleCodec(LogicConnectorBlock::new);

    public LogicConnectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
