/*
 * Implements a fixed, undamageable rift entity that works as a crafting container. Every five
 * server ticks it pulls nearby dropped items into six integer counters and deletes unrelated
 * items. When a recipe's counters are filled, it spawns the output as item entities just above
 * itself, and it never absorbs its own outputs. Static helpers tie the entity to a record in
 * RiftWorldData keyed by its UUID string. spawnRift registers a new rift and discards the previous
 * one, removeRift and find look the entity up across all loaded levels, and onRemovedFromLevel
 * clears the record only when the entity is destroyed. The counters and anchor data persist
 * through NBT.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.entity;

import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.RiftWorldData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * 维度裂口实体 —— 自给自足的合成容器。
 *
 * 工作方式:
 *   - 投入: echo shard / nether star / dragon egg / netherite ingot / amethyst shard / energy_crystal_shard
 *   - 实体每 5 tick 把附近掉落物吸入内部计数器, 其它非产物物品直接销毁
 *   - 判定条件齐备后自动用内部计数器合成, 输出物品喷射到世界
 *
 * protectedRift=true 表示受保护的裂口。
 */
public class DimensionRiftEntity extends Entity {

    // 合成阈值
    public static final int REQUIRED_NETHERITE_INGOTS = 8;
    /**
     * The two nether star thresholds belong to different recipes: 1 for the rift metal ingot and 8
     * for the beyond recipe. Echo shards likewise need 8 for the beyond recipe and 4 for the void
     * crystal.
     */
    public static final int REQUIRED_NETHER_STARS = 1;
    public static final int REQUIRED_ECHO_SHARDS = 8;
    public static final int REQUIRED_NETHER_STARS_BEYOND = 8;
    public static final int REQUIRED_DRAGON_EGGS = 1;
    public static final int REQUIRED_AMETHYST_SHARDS = 4;
    public static final int REQUIRED_ECHO_SHARDS_VOID_CRYSTAL = 4;
    public static final int REQUIRED_ENERGY_CRYSTAL_SHARDS = 4;

    // 吸收与合成的间隔 (tick)
    private static final int ABSORB_INTERVAL = 5;

    // 内部计数器
    private int netheriteIngots = 0;
    /**
     * The counters only grow through absorbItems and only shrink through tryCraft. They are capped
     * at Integer.MAX_VALUE and written to NBT, so stock left over after crafting survives a
     * reload.
     */
    private int netherStars = 0;
    private int echoShards = 0;
    private int dragonEggs = 0;
    private int amethystShards = 0;
    private int energyCrystalShards = 0;

    /**
     * The protection and anchor values are set once by the constructor or by NBT loading. The tick
     * logic never reads them, and only the getters expose them.
     */
    private boolean protectedRift = false;
    private ResourceLocation anchorDim = null;
    private BlockPos anchorPos = null;

    /**
     * This starts at 0 and is not saved, so the first server tick after spawning or loading runs
     * absorption and crafting at once.
     */
    private int absorbCooldown = 0;

    /**
     * With no physics, no gravity and invulnerability, the rift stays where it is placed.
     * noCulling keeps it rendering even when its bounding box is off screen.
     */
    public DimensionRiftEntity(EntityType<? extends DimensionRiftEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setInvulnerable(true);
        this.noCulling = true;
    }

    /**
     * The rift is centred on the block's X and Z at the block's floor. The anchor is copied with
     * immutable() so that a mutable position the caller reuses later cannot move it.
     */
    public DimensionRiftEntity(Level level, BlockPos pos, boolean protectedRift,
                               ResourceLocation anchorDim, BlockPos anchorPos) {
        this(ModEntityTypes.DIMENSION_RIFT.get(), level);
        this.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        this.protectedRift = protectedRift;
        this.anchorDim = anchorDim;
        this.anchorPos = anchorPos == null ? null : anchorPos.immutable();
    }

    // ==================== Getters ====================

    public boolean isProtectedRift() { return protectedRift; }
    public ResourceLocation getAnchorDim() { return anchorDim; }
    public BlockPos getAnchorPos() { return anchorPos; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // 不需要同步数据
    }

    // ==================== Tick: 吸收 + 合成 ====================

    @Override
    public void tick() {
        super.tick();

        // The counters and crafting exist only on the server. Clients hold no counter data because
        // nothing is synced.
        if (level().isClientSide) {
            return;
        }

        // Once the rift has been removed, this skips absorption, so a discarded rift cannot keep
        // taking items.
        if (!isAlive()) return;

        // Trace: the cooldown goes 0 → -1, so the rift runs and the cooldown resets to 5. It then
        // counts 4, 3, 2, 1, 0 and runs again, once every five ticks.
        absorbCooldown--;
        if (absorbCooldown <= 0) {
            absorbCooldown = ABSORB_INTERVAL;
            // Absorbing before crafting lets items picked up in this pass complete a recipe in the
            // same pass.
            absorbItems();
            tryCraft();
        }
    }

    /* 吸入碰撞箱附近的物品实体 */
    private void absorbItems() {
        // The box is grown by 0.2 blocks so that items resting against the rift, not only inside
        // it, are caught.
        AABB box = getBoundingBox().inflate(0.2);
        List<ItemEntity> items = level().getEntitiesOfClass(ItemEntity.class, box,
                e -> e.isAlive() && !e.getItem().isEmpty());

        for (ItemEntity itemEntity : items) {
            ItemStack stack = itemEntity.getItem();

            // 产物拒绝
            if (stack.is(ModItems.RIFT_METAL_INGOT.get())
                    || stack.is(ModItems.BEYOND_CAUSE_AND_EFFECT.get())
                    || stack.is(ModItems.VOID_ENERGY_CRYSTAL.get())) {
                // 不要把自己产物吃进去
                continue;
            }

            // The take is limited by the counter's remaining room. At MAX_VALUE - 10 with a stack
            // of 64, it takes 10 and leaves 54 in the item entity.
            if (stack.is(Items.NETHERITE_INGOT)) {
                int take = Math.min(stack.getCount(), Integer.MAX_VALUE - netheriteIngots);
                netheriteIngots += take;
                stack.shrink(take);
            } else if (stack.is(Items.NETHER_STAR)) {
                int take = Math.min(stack.getCount(), Integer.MAX_VALUE - netherStars);
                netherStars += take;
                stack.shrink(take);
            } else if (stack.is(Items.ECHO_SHARD)) {
                int take = Math.min(stack.getCount(), Integer.MAX_VALUE - echoShards);
                echoShards += take;
                stack.shrink(take);
            } else if (stack.is(Items.DRAGON_EGG)) {
                int take = Math.min(stack.getCount(), Integer.MAX_VALUE - dragonEggs);
                dragonEggs += take;
                stack.shrink(take);
            } else if (stack.is(Items.AMETHYST_SHARD)) {
                int take = Math.min(stack.getCount(), Integer.MAX_VALUE - amethystShards);
                amethystShards += take;
                stack.shrink(take);
            } else if (stack.is(ModItems.ENERGY_CRYSTAL_SHARD.get())) {
                int take = Math.min(stack.getCount(), Integer.MAX_VALUE - energyCrystalShards);
                energyCrystalShards += take;
                stack.shrink(take);
            } else {
                // 不相关物品直接销毁
                stack.setCount(0);
            }

            // An emptied stack ends its entity. Otherwise setItem writes the shrunk stack back so
            // that the entity's displayed count matches. Rejected output items pass through here
            // unchanged.
            if (stack.isEmpty()) {
                itemEntity.discard();
            } else {
                itemEntity.setItem(stack);
            }
        }
    }

    /* 检查三条配方, 凑齐就合成并喷射产物 */
    private void tryCraft() {
        // 1) 超越 - 因果与效应: 8 echo + 8 star + 1 dragon egg
        while (echoShards >= REQUIRED_ECHO_SHARDS
                && netherStars >= REQUIRED_NETHER_STARS_BEYOND
                && dragonEggs >= REQUIRED_DRAGON_EGGS) {
            // The recipes run in a fixed order and share counters, so earlier recipes take
            // priority. With 16 echo, 9 stars, 1 egg and 8 netherite, the beyond recipe fires once
            // and leaves 8 echo and 1 star. The ingot recipe then uses that last star, and the
            // remaining 8 echo stay available for the void crystal.
            echoShards -= REQUIRED_ECHO_SHARDS;
            netherStars -= REQUIRED_NETHER_STARS_BEYOND;
            dragonEggs -= REQUIRED_DRAGON_EGGS;
            spawnOutput(new ItemStack(ModItems.BEYOND_CAUSE_AND_EFFECT.get(), 1));
        }

        // 2) 维度裂金锭: 8 netherite + 1 nether star
        while (netheriteIngots >= REQUIRED_NETHERITE_INGOTS
                && netherStars >= REQUIRED_NETHER_STARS) {
            netheriteIngots -= REQUIRED_NETHERITE_INGOTS;
            netherStars -= REQUIRED_NETHER_STARS;
            spawnOutput(new ItemStack(ModItems.RIFT_METAL_INGOT.get(), 1));
        }

        // 3) 虚空能源水晶: 4 amethyst + 4 echo + 4 energy_crystal_shard
        while (amethystShards >= REQUIRED_AMETHYST_SHARDS
                && echoShards >= REQUIRED_ECHO_SHARDS_VOID_CRYSTAL
                && energyCrystalShards >= REQUIRED_ENERGY_CRYSTAL_SHARDS) {
            amethystShards -= REQUIRED_AMETHYST_SHARDS;
            echoShards -= REQUIRED_ECHO_SHARDS_VOID_CRYSTAL;
            energyCrystalShards -= REQUIRED_ENERGY_CRYSTAL_SHARDS;
            // Each void crystal craft yields two items. Every other recipe yields one.
            spawnOutput(new ItemStack(ModItems.VOID_ENERGY_CRYSTAL.get(), 2));
        }
    }

    /* 将产物 drop 到裂口上方少许 */
    private void spawnOutput(ItemStack out) {
        // 给一点点随机偏移
        double x = getX() + (random.nextDouble() - 0.5) * 0.5;
        double z = getZ() + (random.nextDouble() - 0.5) * 0.5;
        // X and Z are each offset by a value from -0.25 to below 0.25. Y rises by 0 to below 0.5,
        // so several outputs in one pass do not stack exactly on top of each other.
        double y = getY() + random.nextDouble() * 0.5;

        ItemEntity item = new ItemEntity(level(), x, y, z, out);
        // This gives a small upward push only. The outputs fall back beside the rift, where the
        // product check keeps them from being reabsorbed.
        item.setDeltaMovement(0, 0.12, 0); // 轻轻弹出
        level().addFreshEntity(item);
    }

    // ==================== Spawn / Remove / Query ====================

    /**
     * 在世界中放置一个维度裂口实体, 并通过 RiftWorldData 记录; 旧的裂口实体会被移除。
     */
    public static boolean spawnRift(ServerLevel level, BlockPos pos,
                                    boolean protectedRift,
                                    ResourceLocation anchorDim, BlockPos anchorPos) {
        // With no world data, nothing is spawned or recorded and the method reports false.
        RiftWorldData data = RiftWorldData.get(level);
        if (data == null) return false;

        DimensionRiftEntity rift = new DimensionRiftEntity(level, pos, protectedRift, anchorDim, anchorPos);

        // The entity's UUID exists from construction, so it is registered before the entity joins
        // the level. register returns whatever entry was there before.
        RiftWorldData.RiftEntry old = data.register(rift.getUUID().toString(),
                level.dimension().location(), pos.immutable(), protectedRift);

        // 拒绝替换受保护裂口
        if (old != null && old.blocked()) {
            // When the previous entry reports blocked, the new rift is never added to the level
            // and the method returns false.
            return false;
        }

        // 移除旧实体
        if (old != null && old.uuid() != null) {
            // Only a currently loaded entity with the old UUID can be discarded here.
            removeRiftByUuid(level, old.uuid());
        }

        level.addFreshEntity(rift);
        return true;
    }

    /**
     * The recorded entity is discarded first. clearIf is then called with the recorded UUID
     * whether or not a loaded entity matched.
     */
    public static void removeRift(ServerLevel level) {
        RiftWorldData data = RiftWorldData.get(level);
        if (data == null || !data.hasRift()) return;
        removeRiftByUuid(level, data.getUuid());
        data.clearIf(data.getUuid());
    }

    /**
     * The search covers every loaded level, not just the one passed in, and stops at the first
     * match. Entities that are not currently loaded are not visited.
     */
    private static void removeRiftByUuid(ServerLevel level, String uuid) {
        for (ServerLevel dim : level.getServer().getAllLevels()) {
            for (Entity e : dim.getAllEntities()) {
                if (e instanceof DimensionRiftEntity rift && rift.getUUID().toString().equals(uuid)) {
                    rift.discard();
                    return;
                }
            }
        }
    }

    /**
     * This checks only the saved record. It can return true while the entity itself is unloaded
     * and find returns null.
     */
    public static boolean exists(ServerLevel level) {
        RiftWorldData data = RiftWorldData.get(level);
        return data != null && data.hasRift();
    }

    /**
     * Returns null when there is no data, no record or no UUID, or when no loaded level holds an
     * entity with that UUID.
     */
    @Nullable
    public static DimensionRiftEntity find(ServerLevel level) {
        RiftWorldData data = RiftWorldData.get(level);
        if (data == null || !data.hasRift() || data.getUuid() == null) return null;

        // 在所有已加载维度中查找
        for (ServerLevel dim : level.getServer().getAllLevels()) {
            for (Entity e : dim.getAllEntities()) {
                if (e instanceof DimensionRiftEntity rift && rift.getUUID().toString().equals(data.getUuid())) {
                    return rift;
                }
            }
        }

        return null;
    }

    /**
     * Vanilla shouldDestroy is true for killed and discarded entities and false for chunk unloads
     * and dimension changes. As a result, the record survives the entity being unloaded and is
     * cleared only when it is truly removed.
     */
    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        // 仅在实体被正常销毁(discard) 时清除记录；区块卸载不清除
        if (level() instanceof ServerLevel sl) {
            Entity.RemovalReason reason = getRemovalReason();
            if (reason == null || reason.shouldDestroy()) {
                RiftWorldData data = RiftWorldData.get(sl);
                if (data != null) data.clearIf(this.getUUID().toString());
            }
        }
    }

    // ==================== 行为 ====================

    @Override
    public boolean isPickable() { return false; }

    @Override
    public boolean isPushable() { return false; }

    /**
     * Rejecting all damage, together with being unpickable, means the rift cannot be hit or
     * targeted by clicks.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) { return false; }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // 防止被玩家右键
        return InteractionResult.PASS;
    }

    /**
     * Returning true for every distance keeps the rift visible at any range.
     */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) { return true; }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // getInt and getBoolean return 0 and false for missing keys, so an old or empty tag loads
        // empty counters and an unprotected rift.
        netheriteIngots = tag.getInt("netheriteIngots");
        netherStars = tag.getInt("netherStars");
        echoShards = tag.getInt("echoShards");
        dragonEggs = tag.getInt("dragonEggs");
        amethystShards = tag.getInt("amethystShards");
        energyCrystalShards = tag.getInt("energyCrystalShards");
        protectedRift = tag.getBoolean("protectedRift");
        // tryParse returns null for a malformed id, which leaves anchorDim null.
        if (tag.contains("anchorDim")) {
            anchorDim = ResourceLocation.tryParse(tag.getString("anchorDim"));
        }
        // Only anchorX is checked. This relies on all three coordinates being written together, as
        // addAdditionalSaveData does.
        if (tag.contains("anchorX")) {
            anchorPos = new BlockPos(
                tag.getInt("anchorX"),
                tag.getInt("anchorY"),
                tag.getInt("anchorZ"));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The anchor keys are written only when set, which matches the contains checks used when
        // loading.
        tag.putInt("netheriteIngots", netheriteIngots);
        tag.putInt("netherStars", netherStars);
        tag.putInt("echoShards", echoShards);
        tag.putInt("dragonEggs", dragonEggs);
        tag.putInt("amethystShards", amethystShards);
        tag.putInt("energyCrystalShards", energyCrystalShards);
        tag.putBoolean("protectedRift", protectedRift);
        if (anchorDim != null) tag.putString("anchorDim", anchorDim.toString());
        if (anchorPos != null) {
            tag.putInt("anchorX", anchorPos.getX());
            tag.putInt("anchorY", anchorPos.getY());
            tag.putInt("anchorZ", anchorPos.getZ());
        }
    }
}
