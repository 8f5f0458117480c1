package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MyriadCropBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.MyriadEssenceItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.MyriadSeedItem;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Crop planted from a myriad seed. It grows the seed's bound item: a mature crop gives one essence
 * bound to that item when used, and starts growing again. Breaking it gives the bound seed back.
 */
public class MyriadCropBlock extends BaseEntityBlock {
    public static final MapCodec<MyriadCropBlock> CODEC = simpleCodec(MyriadCropBlock::new);
    /** 0 while growing, 1 when mature. The block entity sets 1; harvesting sets 0 again. */
    public static final IntegerProperty AGE = BlockStateProperties.AGE_1;

    public MyriadCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    /** BaseEntityBlock draws nothing by default; this block uses its model. */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MyriadCropBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return createTickerHelper(type, ModBlockEntities.MYRIAD_CROP.get(), MyriadCropBlockEntity::tick);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // An unbound seed (no component) plants an unbound crop.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof MyriadCropBlockEntity be) {
            be.setBoundItem(stack.get(ModDataComponents.SEED_BOUND_ITEM.get()));
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (state.getValue(AGE) < 1) return InteractionResult.PASS;
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof MyriadCropBlockEntity be) {
            Block.popResource(level, pos, MyriadEssenceItem.makeStack(be.getBoundItem()));
            // The counter and AGE are reset together, or the crop would never grow again.
            be.resetGrowth();
            level.setBlock(pos, state.setValue(AGE, 0), Block.UPDATE_CLIENTS);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The crop has no loot table. The seed is read before the parent call removes the block
        // entity; popResource spawns nothing on the client.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof MyriadCropBlockEntity be) {
            Block.popResource(level, pos, MyriadSeedItem.makeStack(be.getBoundItem()));
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
