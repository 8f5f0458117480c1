package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Shared base of the machine blocks. The block makes its block entity from the registered type,
 * hands the level that block entity's static tick, opens its menu on a right-click and lets the
 * block entity drop its contents when another block replaces it.
 */
public abstract class AbstractMachineBlock<T extends BlockEntity> extends Block implements EntityBlock {
    /**
     * Switched by the block entities while they work. Callers read it through each subclass, e.g.
     * AnalyzerBlock.LIT. A new machine starts unlit.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    private final Supplier<BlockEntityType<T>> type;
    @Nullable
    private final BlockEntityTicker<T> ticker;

    /**
     * The type is a ModBlockEntities holder, read only once blocks are in the level. A null ticker
     * means the block entity has no tick.
     */
    protected AbstractMachineBlock(BlockBehaviour.Properties properties, Supplier<BlockEntityType<T>> type,
                                   @Nullable BlockEntityTicker<T> ticker) {
        super(properties);
        this.type = type;
        this.ticker = ticker;
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityTicker<E> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<E> blockEntityType) {
        // Runs on both sides; the static tick methods return at once on the client.
        return blockEntityType == type.get() ? (BlockEntityTicker<E>) ticker : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        Optional<T> be = level.getBlockEntity(pos, type.get());
        if (be.isEmpty() || !(be.get() instanceof MenuProvider provider)) return InteractionResult.PASS;
        // The server opens the menu; the client builds its side from the data written here.
        if (!level.isClientSide) {
            player.openMenu(provider, buf -> writeOpenData(be.get(), buf));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * The block entity itself, as the host's BaseEntityBlock answers. The quantum terminal's
     * generic container bridge asks the block for it.
     */
    @Nullable
    @Override
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof MenuProvider provider ? provider : null;
    }

    /**
     * Writes what the menu's client constructor reads, the same data that the quantum terminal's
     * remote opening in ModGameEvents writes. Most menus read the machine's position; a machine
     * whose menu reads nothing overrides this with an empty body.
     */
    protected void writeOpenData(T be, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(be.getBlockPos());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A LIT change keeps the block, so only a different block drops the contents. They must
        // be read before the parent call removes the block entity.
        if (!state.is(newState.getBlock())) {
            level.getBlockEntity(pos, type.get()).ifPresent(this::dropContents);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** Overridden by machines whose block entity holds items to drop. */
    protected void dropContents(T be) {
    }
}
