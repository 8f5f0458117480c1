/*
 * Places a block that carries a UniversalBuddingCrystalBlockEntity and drives it through a ticker
 * from createTickerHelper. It renders with its model instead of BaseEntityBlock's invisible
 * default.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.UniversalBuddingCrystalBlockEntity;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Budding crystal whose block entity grows clusters on its free faces. It has no menu.
 */
public class UniversalBuddingCrystalBlock extends BaseEntityBlock {
    /**
     * Builds the block from its properties alone, because the block has no state properties of its
     * own.
     */
    public static final MapCodec<UniversalBuddingCrystalBlock> CODEC = simpleCodec(UniversalBuddingCrystalBlock::new);

    public UniversalBuddingCrystalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Returns the shared static codec, so every instance serializes the same way.
     */
    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    /** BaseEntityBlock draws nothing by default; this block uses its model. */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Called for each placed crystal, which gets a fresh entity; all growth state lives in that
     * entity.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new UniversalBuddingCrystalBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns the tick only when the requested type is the registered
        // UNIVERSAL_BUDDING_CRYSTAL type and null otherwise; the level side is not checked here,
        // so both client and server get the ticker.
        return createTickerHelper(type, ModBlockEntities.UNIVERSAL_BUDDING_CRYSTAL.get(), UniversalBuddingCrystalBlockEntity::tick);
    }
}
