// Stand-in for Minecraft's LivingEntity: health, hurt/death with drops, effects, held items and item use.
// No AI, movement or armour maths; damage lowers health by the amount the damage event leaves.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Health is a plain field, and max health is the type's fixed base value rather than the game's
 * max-health attribute, so effects and modifiers cannot raise it.
 */
public abstract class LivingEntity extends Entity {
    private float health;
    private boolean dead;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    @Nullable
    private LivingEntity lastHurtByMob;
    @Nullable
    protected Player lastHurtByPlayer;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable
    private InteractionHand usedHand;
    public int hurtTime;
    public int deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    // ---- health ----
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0f, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return getType().getDefaultMaxHealth(); }

    public void heal(float amount) {
        if (health > 0) setHealth(health + amount);
    }

    public boolean isDeadOrDying() { return health <= 0f; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0f; }

    // ---- damage and death ----
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike the game, there are no invulnerability ticks, armour, absorption or knockback:
        // the amount the event leaves comes off health in full.
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        amount = event.getAmount();
        if (amount <= 0) return false;
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) setLastHurtByMob(living);
        if (attacker instanceof Player player) lastHurtByPlayer = player;
        hurtTime = 10;
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        dropAllDeathLoot(source);
        onDied();
    }

    /** What happens to the body: mobs leave the level at once here (no death animation). */
    protected void onDied() {
        remove(RemovalReason.KILLED);
    }

    protected void dropAllDeathLoot(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        collectDeathDrops(source, drops);
        if (NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, lastHurtByPlayer != null)).isCanceled()) return;
        for (ItemEntity drop : drops) level().addFreshEntity(drop);
    }

    /** The drops of a death: the rolled loot table of the type, then the held equipment. */
    protected void collectDeathDrops(DamageSource source, List<ItemEntity> drops) {
        if (level() instanceof ServerLevel server && server.getServer() != null) {
            LootTable table = server.getServer().reloadableRegistries().getLootTable(getLootTable());
            LootParams params = new LootParams.Builder(server)
                    .withParameter(LootContextParams.THIS_ENTITY, this)
                    .withParameter(LootContextParams.ORIGIN, position())
                    .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                    .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
                    .withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity())
                    .withOptionalParameter(LootContextParams.LAST_DAMAGE_PLAYER, lastHurtByPlayer)
                    .create(LootContextParamSets.ENTITY);
            for (ItemStack stack : table.getRandomItems(params)) {
                if (!stack.isEmpty()) drops.add(new ItemEntity(level(), getX(), getY(), getZ(), stack));
            }
        }
        // Every non-empty equipment stack drops in full, while the game's mobs drop each slot only
        // by its drop chance.
        for (ItemStack stack : equipment.values()) {
            if (!stack.isEmpty()) drops.add(new ItemEntity(level(), getX(), getY(), getZ(), stack.copy()));
        }
    }

    public ResourceKey<LootTable> getLootTable() { return getType().getDefaultLootTable(); }

    @Nullable
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(@Nullable LivingEntity entity) { this.lastHurtByMob = entity; }
    public void setLastHurtByPlayer(@Nullable Player player) { this.lastHurtByPlayer = player; }
    @Nullable
    public Player getLastHurtByPlayer() { return lastHurtByPlayer; }

    /**
     * A teleport of the entity's own (enderman, chorus fruit): posts EntityTeleportEvent; moves unless cancelled.
     * The stand-in has no AI, so tests call this where the game's mobs would teleport by themselves.
     */
    public boolean randomTeleport(double x, double y, double z, boolean broadcastTeleport) {
        EntityTeleportEvent event = NeoForge.EVENT_BUS.post(new EntityTeleportEvent(this, x, y, z));
        if (event.isCanceled()) return false;
        teleportTo(event.getTargetX(), event.getTargetY(), event.getTargetZ());
        return true;
    }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        // No MobEffectEvent.Applicable post or canBeAffected check happens here, so every effect
        // is accepted.
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return old.update(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }

    /**
     * Unlike the game, removing effects here or in removeAllEffects posts no
     * MobEffectEvent.Remove.
     */
    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect) != null; }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }

    protected void tickEffects() {
        Iterator<MobEffectInstance> it = new ArrayList<>(activeEffects.values()).iterator();
        while (it.hasNext()) {
            MobEffectInstance instance = it.next();
            // An ended effect is dropped without the MobEffectEvent.Expired that the game posts.
            if (!instance.tick(this, () -> { })) activeEffects.remove(instance.getEffect());
        }
    }

    // ---- equipment and hands ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    // ---- item use ----
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        // No LivingEntityUseItemEvent.Start is posted, so handlers cannot cancel the use or change
        // its duration.
        useItemRemaining = stack.getUseDuration(this);
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public InteractionHand getUsedItemHand() { return usedHand == null ? InteractionHand.MAIN_HAND : usedHand; }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        usedHand = null;
    }

    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    protected void completeUsingItem() {
        if (useItem.isEmpty() || usedHand == null) return;
        InteractionHand hand = usedHand;
        ItemStack used = useItem.copy();
        ItemStack result = useItem.finishUsingItem(level(), this);
        result = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, used, useItemRemaining, result))
                .getResultStack();
        setItemInHand(hand, result);
        stopUsingItem();
    }

    protected void updateUsingItem() {
        if (!isUsingItem()) return;
        // Compared by identity: an equal copy in the hand stops the use, while the game keeps the
        // use for the same item and adopts the new stack.
        if (getItemInHand(getUsedItemHand()) != useItem) {
            stopUsingItem();
            return;
        }
        useItem.onUseTick(level(), this, useItemRemaining);
        if (--useItemRemaining <= 0) completeUsingItem();
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (!level().isClientSide) tickEffects();
        updateUsingItem();
    }

    // ---- saved data ----
    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only Health is written and read, so active effects and the other state the game saves
        // are lost across a save and load.
        tag.putFloat("Health", health);
    }
}
