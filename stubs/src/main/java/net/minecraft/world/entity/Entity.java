// Stand-in for Minecraft's Entity: a plain object with a type, level, UUID, position, motion and saved data.
// No physics or AI; tick() only counts ticks. Removal hands the entity back to its level.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends net.neoforged.neoforge.attachment.AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected final RandomSource random = RandomSource.create();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public boolean noPhysics;
    public boolean noCulling;
    public int tickCount;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private boolean invisible;
    private int remainingFireTicks;
    private int ticksFrozen;
    @Nullable
    private Component customName;
    @Nullable
    private RemovalReason removalReason;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Both halves are raw random longs; Minecraft sets the version-4 and variant bits on this
        // random UUID.
        this.uuid = new UUID(random.nextLong(), random.nextLong());
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public RandomSource getRandom() { return random; }

    @Nullable
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    // ---- position and motion ----
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    /**
     * The partial tick is ignored here; Minecraft blends from the previous tick's yaw unless
     * partialTick is 1.
     */
    public float getViewYRot(float partialTick) { return yRot; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void moveTo(double x, double y, double z) { setPos(x, y, z); }
    public void moveTo(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /**
     * This moves the entity on either side; Minecraft's base teleportTo acts only in a server
     * level and also moves passengers.
     */
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public EntityAttachments getAttachments() { return new EntityAttachments(getBbHeight()); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }

    public AABB getBoundingBox() {
        double hw = getBbWidth() / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + getBbHeight(), z + hw);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // ---- flags ----
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    /**
     * The source is ignored here; in Minecraft, sources that bypass invulnerability and
     * creative-mode players get through, and fire-immune types resist fire.
     */
    public boolean isInvulnerableTo(DamageSource source) { return invulnerable || isRemoved(); }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isDiscrete() { return shiftKeyDown; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean shouldRenderAtSqrDistance(double distance) { return true; }

    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }
    public void clearFire() { remainingFireTicks = 0; }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { this.ticksFrozen = ticks; }

    // ---- names ----
    public Component getName() { return customName != null ? customName : type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    @Nullable
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(@Nullable Component name) { this.customName = name; }

    // ---- life cycle ----
    public void tick() {
        // Burning only counts down here; Minecraft's base tick also hurts a burning entity.
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    @Nullable
    public RemovalReason getRemovalReason() { return removalReason; }

    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }

    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        onRemovedFromLevel();
    }

    /** Called after the entity left its level (by removal or unloading). */
    public void onRemovedFromLevel() {
    }

    /** Called when the level takes the entity in. */
    public void onAddedToLevel() {
    }

    /**
     * Minecraft's base Entity.hurt always returns false; this stub returns true whenever the
     * entity is not invulnerable.
     */
    public boolean hurt(DamageSource source, float amount) { return !isInvulnerableTo(source); }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public DamageSources damageSources() { return level.damageSources(); }

    /**
     * Empty here; Minecraft plays the sound unless the entity is silent.
     */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
    }

    /**
     * Empty here; Minecraft emits the event into the entity's level.
     */
    public void gameEvent(net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event, @Nullable Entity cause) {
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0f); }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level == null || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // ---- saved data ----
    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Minecraft saves position as a Pos list and rotation as a Rotation list, along with
        // motion, fire, air and custom name, so this layout differs from its tags.
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putUUID("UUID", uuid);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (invulnerable) tag.putBoolean("Invulnerable", true);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        CompoundTag attachments = level == null ? null : serializeAttachments(level.registryAccess());
        if (attachments != null) tag.put(ATTACHMENTS_NBT_KEY, attachments);
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Saves with the type id; false for types that are not saved (players) or removed entities. */
    public boolean save(CompoundTag tag) {
        if (isRemoved() && !removalReason.shouldSave()) return false;
        tag.putString("id", EntityType.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        yRot = tag.getFloat("YRot");
        xRot = tag.getFloat("XRot");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        noGravity = tag.getBoolean("NoGravity");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        if (tag.contains(ATTACHMENTS_NBT_KEY) && level != null) {
            deserializeAttachments(level.registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
        }
        readAdditionalSaveData(tag);
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
