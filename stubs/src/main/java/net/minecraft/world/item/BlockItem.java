// Stand-in for Minecraft's BlockItem: an item that places its block when used on a block.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    // Places the block where the context says, then uses up one item unless the player is creative.
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        BlockState state = getPlacementState(context);
        BlockState replaced = context.getLevel().getBlockState(context.getClickedPos());
        if (state == null || !placeBlock(context, state)) {
            return InteractionResult.FAIL;
        }
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // NeoForge's EntityPlaceEvent: a cancelled placement puts the replaced block back.
        if (player != null && net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent(
                level, context.getClickedPos(), replaced, state, level.getBlockState(context.getClickedPos().relative(context.getClickedFace().getOpposite())), player)).isCanceled()) {
            level.setBlock(context.getClickedPos(), replaced, 11);
            return InteractionResult.FAIL;
        }
        // The placed block is told who placed it and from which stack, before the stack shrinks.
        BlockState placed = level.getBlockState(context.getClickedPos());
        placed.getBlock().setPlacedBy(level, context.getClickedPos(), placed, player, context.getItemInHand());
        if (player == null || !player.isCreative()) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    protected BlockState getPlacementState(BlockPlaceContext context) {
        return block.getStateForPlacement(context);
    }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, 11);
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
