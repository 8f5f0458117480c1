// Stand-in for Minecraft's Player: a living entity with an inventory, food, experience, abilities, an open
// menu and the messages shown to it. Server and client players (ServerPlayer, LocalPlayer) extend it.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    /** The player's own inventory as a menu (armour, main, hotbar, offhand slots; no crafting grid here). */
    public final AbstractContainerMenu inventoryMenu = new InventoryOnlyMenu(inventory);
    /** The menu opened on top of the inventory, or null when none is open. */
    @Nullable
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    /** Stand-in only: the messages shown to this player (chat and action bar), oldest first. */
    private final List<Component> shownMessages = new ArrayList<>();

    /** Players with the same name get the same (offline) UUID on the server and the client. */
    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }

    @Override
    public Component getName() { return Component.literal(name); }
    public String getScoreboardName() { return name; }

    /**
     * Reads the instabuild ability; Minecraft's players take creative and spectator from their
     * game mode, while here spectator is always false.
     */
    public boolean isCreative() { return abilities.instabuild; }
    public boolean isSpectator() { return false; }
    public boolean isLocalPlayer() { return false; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    // ---- messages ----
    public void displayClientMessage(Component message, boolean actionBar) {
        shownMessages.add(message);
    }

    public void sendSystemMessage(Component message) {
        shownMessages.add(message);
    }

    /** Stand-in only: what this player has been shown. */
    public List<Component> getShownMessages() { return shownMessages; }

    // ---- items ----
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return inventory.getItemBySlot(slot); }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { inventory.setItemBySlot(slot, stack); }

    public boolean canEat(boolean canAlwaysEat) {
        return abilities.invulnerable || canAlwaysEat || foodData.needsFood();
    }

    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // Ignores throwRandomly and adds no velocity; Minecraft's drop gives the item a throw
        // motion and starts it just below eye height.
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 1.5, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) item.setThrower(this);
        if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) { return abilities.mayBuild; }

    public boolean canInteractWithBlock(BlockPos pos, double extraDistance) {
        // Uses a fixed 4.5 reach and the feet-to-centre distance with one block of slack;
        // Minecraft uses the reach attribute and the eye-to-block-box distance.
        double reach = 4.5 + extraDistance;
        return distanceToSqr(Vec3.atCenterOf(pos)) < (reach + 1) * (reach + 1);
    }

    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + points);
        while (experienceProgress < 0.0f) {
            float lost = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                experienceLevel--;
                experienceProgress = 1.0f + lost / getXpNeededForNextLevel();
            } else {
                experienceProgress = 0.0f;
            }
        }
        while (experienceProgress >= 1.0f) {
            experienceProgress = (experienceProgress - 1.0f) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        // Clamps only the level; Minecraft also zeroes progress and total experience when the
        // level would go negative.
        experienceLevel = Math.max(0, experienceLevel + levels);
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    // ---- menus and interaction ----
    /** Opening menus is the server player's job; elsewhere nothing opens. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) { return OptionalInt.empty(); }

    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        return OptionalInt.empty();
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    public void closeContainer() {
        containerMenu = null;
    }

    public boolean hasContainerOpen() { return containerMenu != null; }

    /** Left-click on an entity: a player-attack hit of 1 (no attribute maths here). */
    public void attack(Entity target) {
        if (target.isRemoved() || target == this) return;
        target.hurt(damageSources().playerAttack(this), 1.0f);
    }

    /** Right-click on an entity: the entity's own interaction first, then the held stack's. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) return result;
        // Minecraft restores the held stack afterwards for a creative player; this stub lets
        // either interaction use it up.
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            InteractionResult used = stack.interactLivingEntity(this, living, hand);
            if (used.consumesAction()) return used;
        }
        return InteractionResult.PASS;
    }

    private static final class InventoryOnlyMenu extends AbstractContainerMenu {
        InventoryOnlyMenu(Inventory inventory) {
            super(null, 0);
            for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
            for (int i = 9; i < 36; i++) addSlot(new Slot(inventory, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18));
            for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
            addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

        @Override
        public boolean stillValid(Player player) { return true; }
    }

    /** A dead player's inventory drops unless the keepInventory rule is on. */
    @Override
    protected void collectDeathDrops(DamageSource source, List<ItemEntity> drops) {
        if (level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) return;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.removeItemNoUpdate(i);
            if (!stack.isEmpty()) drops.add(new ItemEntity(level(), getX(), getY() + 1.5, getZ(), stack));
        }
    }

    /** Players keep their body when they die (no respawn screen here). */
    @Override
    protected void onDied() {
    }
}
