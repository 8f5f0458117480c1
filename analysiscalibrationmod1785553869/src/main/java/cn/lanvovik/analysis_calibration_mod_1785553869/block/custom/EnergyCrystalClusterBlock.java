/*
 * An amethyst-style cluster block that passes its height, box offset and properties straight to
 * AmethystClusterBlock.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class EnergyCrystalClusterBlock extends AmethystClusterBlock {

    public EnergyCrystalClusterBlock(float height, float aabbOffset, BlockBehaviour.Properties properties) {
        super(height, aabbOffset, properties);
    }
}
