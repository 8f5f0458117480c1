// Stand-in for Minecraft's ItemEntity: a dropped item stack lying in the level, with a pick-up delay and age.
package net.minecraft.world.entity.item;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    @Nullable
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(level, x, y, z, stack);
        setDeltaMovement(dx, dy, dz);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }
    public int getAge() { return age; }
    public void setDefaultPickUpDelay() { this.pickupDelay = 10; }
    public void setNoPickUpDelay() { this.pickupDelay = 0; }
    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public void setThrower(Entity entity) { this.thrower = entity.getUUID(); }

    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        // There is no falling, movement, merging or never-despawn age here; Minecraft's item
        // entity also moves and merges with nearby items.
        if (!level().isClientSide && ++age >= LIFETIME) discard();
    }

    /**
     * Defines nothing, so the stack is not synced to clients as it is in Minecraft.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age");
        pickupDelay = tag.getShort("PickupDelay");
        if (tag.contains("Item")) item = ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Item"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (!item.isEmpty()) tag.put("Item", item.save(level().registryAccess()));
    }
}
