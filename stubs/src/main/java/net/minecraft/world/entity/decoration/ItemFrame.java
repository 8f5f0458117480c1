// Stand-in for Minecraft's ItemFrame: an entity on a block face holding one item; breaking it drops the item and the frame.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int rotation;
    protected BlockPos pos = BlockPos.ZERO;
    protected Direction direction = Direction.SOUTH;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    public ItemFrame(Level level, BlockPos pos, Direction direction) {
        this(EntityType.ITEM_FRAME, level, pos, direction);
    }

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level, BlockPos pos, Direction direction) {
        this(type, level);
        this.pos = pos;
        this.direction = direction;
        setPos(pos.getX() + 0.5 - direction.getStepX() * 0.46875, pos.getY() + 0.5 - direction.getStepY() * 0.46875,
                pos.getZ() + 0.5 - direction.getStepZ() * 0.46875);
    }

    public BlockPos getPos() { return pos; }
    public Direction getDirection() { return direction; }
    public ItemStack getItem() { return item; }
    public int getRotation() { return rotation; }
    public void setRotation(int rotation) { this.rotation = rotation % 8; }

    public void setItem(ItemStack stack) {
        this.item = stack.copyWithCount(stack.isEmpty() ? 0 : 1);
        if (!item.isEmpty()) item.setEntityRepresentation(this);
    }

    protected ItemStack getFrameItemStack() { return new ItemStack(Items.ITEM_FRAME); }

    /** The frame holds while the block it hangs on is there. */
    public boolean survives() {
        // Only checks that the supporting block is not air; Minecraft also requires a solid block
        // or a diode there and no overlapping hanging entity.
        return !level().getBlockState(pos.relative(direction.getOpposite())).isAir();
    }

    /**
     * Plays nothing in this stub, while Minecraft's item frame plays its placement sound.
     */
    public void playPlacementSound() {
    }

    public SoundEvent getBreakSound() { return SoundEvents.ITEM_FRAME_BREAK; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (!level().isClientSide) {
            if (!item.isEmpty()) {
                spawnAtLocation(item.copy());
                setItem(ItemStack.EMPTY);
            } else {
                // Always drops the frame item here; Minecraft's frame drops nothing when a
                // creative-mode player breaks it.
                spawnAtLocation(getFrameItemStack());
                discard();
            }
        }
        return true;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (level().isClientSide) return InteractionResult.SUCCESS;
        if (item.isEmpty()) {
            if (held.isEmpty()) return InteractionResult.PASS;
            setItem(held);
            if (!player.isCreative()) held.shrink(1);
        } else {
            setRotation(rotation + 1);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Registers nothing, so the item and rotation live only in fields and are not synced to
     * clients as Minecraft's are.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Item")) item = ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Item"));
        rotation = tag.getByte("ItemRotation");
        pos = new BlockPos(tag.getInt("TileX"), tag.getInt("TileY"), tag.getInt("TileZ"));
        direction = Direction.from3DDataValue(tag.getByte("Facing"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (!item.isEmpty()) tag.put("Item", item.save(level().registryAccess()));
        tag.putByte("ItemRotation", (byte) rotation);
        tag.putInt("TileX", pos.getX());
        tag.putInt("TileY", pos.getY());
        tag.putInt("TileZ", pos.getZ());
        tag.putByte("Facing", (byte) direction.get3DDataValue());
    }
}
