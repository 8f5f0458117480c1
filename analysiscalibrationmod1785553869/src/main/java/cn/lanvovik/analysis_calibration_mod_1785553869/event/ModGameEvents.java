/*
 * Hooks game events so that an active calibrator near a block break, mob kill, slot take or
 * automatic extraction hands out extra copies of matching items. It also runs bound-player damage
 * transfer, item and entity interactions, element weapon effects, mirror projector and mimic
 * bridge protection, and the rules of the legion war dimension. Remote machine access goes through
 * the "/open" command and the quantum terminal bindings: the target chunk is forced, a menu is
 * opened and marked, and closing that menu or logging out unforces the chunk. Work that cannot
 * finish inside the event is kept in static maps and lists keyed by player UUID. onServerTick
 * advances that work once per tick.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.event;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.AnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.AnnihilationImbuementBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CalculationCompositorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CalibrationBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CausalityEtcherBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CombustionGeneratorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ConstructionReversalMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CosmicSmelterBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.DataLibraryBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ElementAnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ElementAttacherBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.EnergyDividerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.EnvironmentSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.FortuneDiceMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GenesisCarverBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GeologicalSurveyMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GravitySimulatorMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.LegionWarSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.LivingExtractorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.LogicCalculatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MimicBridgeBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MirrorProjectorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MyriadSimulatorMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.PhotoReplicatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.PropertyUsurperBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.QuantumTerminalBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.RiftAnchorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.StatusRecorderBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.StructureAnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.TelekineticGeneratorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.TimeStasisBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VirtualLifeSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidDissolverBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidEnergyAcceleratorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidTradeMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidVitalityMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.WeatherCommanderBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.AcceleratorBinderItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.ColloidGunItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.ExtraDoublingCardItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.InjectionFullItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.MirrorSelectorItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.PardonScepterItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.RemoteContainerMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.ElementType;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.ElementWeaponHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.LegionWarManager;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.LightningScheduler;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.RecallManager;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.TimeStopManager;
import cn.lanvovik.analysis_calibration_mod_1785553869.world.ModDimensions;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * 游戏事件处理器：
 * - 方块掉落、生物掉落、取出物品和自动传输时，检查附近是否有激活的校准核心，按分析参量给予额外物品
 * - 绑定玩家的伤害转移、物品与实体交互、元素武器效果
 * - 量子终端的远程打开与目标区块保持
 * - 军团战争维度内的方块保护
 */
@EventBusSubscriber(modid = "analysis_calibration_mod_1785553869")
public class ModGameEvents {

    /**
     * The calibrator search covers a cube reaching 16 blocks each way from the centre, so 33
     * positions per axis and 35,937 positions per lookup. Every drop, slot take and auto-extract
     * pays for this scan, so the cost grows with the cube of the radius.
     */
    private static final int SEARCH_RADIUS = 16;
    /**
     * Shared by every fractional bonus roll in calculateBonus; each call draws one value per item
     * in the stack.
     */
    private static final Random RANDOM = new Random();
    /**
     * Backed by a WeakHashMap, so a handler leaves the set once nothing else references it.
     * Membership uses the handler's own equals and hashCode.
     */
    private static final Set<IItemHandler> BLACKLISTED_ITEM_HANDLERS = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Server-side open menus that were opened through quantum terminal remote binding.
     */
    private static final Set<AbstractContainerMenu> REMOTE_MACHINE_MENUS = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * A null handler is ignored, so callers may pass a capability lookup result straight in.
     */
    public static void blacklistItemHandler(IItemHandler handler) {
        if (handler != null) {
            BLACKLISTED_ITEM_HANDLERS.add(handler);
        }
    }

    /**
     * Null never counts as blacklisted.
     */
    public static boolean isBlacklistedItemHandler(IItemHandler handler) {
        return handler != null && BLACKLISTED_ITEM_HANDLERS.contains(handler);
    }

    /**
     * 破坏方块时，如果附近有校准核心，则按分析参量追加掉落物
     */
    @SubscribeEvent
    public static void onBlockDrops(net.neoforged.neoforge.event.level.BlockDropsEvent event) {
        // Both cancellation paths and the calibrator bonus run only on the server; client-side
        // drop events return here.
        Level level = event.getLevel();
        if (level.isClientSide()) return;

        BlockPos pos = event.getPos();
        // A managed Mimic Bridge receiver front drops nothing: the list is emptied and the event
        // cancelled before any bonus can be added. This check comes first, so a position that is
        // also a mirror block keeps its mirror registration.
        if (MimicBridgeBlockEntity.isManagedReceiverFront(level, pos)) {
            event.getDrops().clear();
            event.setCanceled(true);
            return;
        }
        // A registered mirror block is unregistered from its projector and drops nothing.
        // onMirrorBlockBreak has already recorded the breaker's inventory count, so
        // tickPendingMirrorRecoveries can take back any copy handed out some other way.
        MirrorProjectorBlockEntity mirrorProjector = MirrorProjectorBlockEntity.findMachineInRange(level, pos);
        if (mirrorProjector != null && mirrorProjector.isMirrorBlock(pos)) {
            mirrorProjector.unregisterMirrorBlock(pos);
            event.getDrops().clear();
            event.setCanceled(true);
            return;
        }
        // With no active calibrator within SEARCH_RADIUS, the drops pass through unchanged.
        CalibrationBlockEntity calibrator = findNearbyCalibrator(level, pos);
        if (calibrator == null) return;

        Item blockItem = event.getState().getBlock().asItem();
        // Breaks with no player behind them get their bonus as loose item entities instead of
        // inventory inserts.
        Player breaker = event.getBreaker() instanceof Player p ? p : null;

        List<ItemEntity> drops = event.getDrops();
        List<ItemEntity> bonusDrops = new ArrayList<>();

        for (ItemEntity itemEntity : drops) {
            ItemStack stack = itemEntity.getItem();
            // The block's own item gets no bonus, so a block that drops itself is unaffected.
            // Products that differ from the block are multiplied.
            if (stack.getItem() == blockItem) continue;

            // The bonus is computed for the whole stack. For example, a stack of 3 with analysis
            // value 1.5 gives 3 guaranteed items plus three 50% rolls, so 3 to 6 extra.
            int bonusCount = calculateBonus(calibrator, stack);
            if (bonusCount <= 0) continue;

            if (breaker != null) {
                for (int i = 0; i < bonusCount; i++) {
                    // Each bonus item goes out as its own single-item stack through the doubling
                    // card logic. Anything the player cannot take comes back through the callback
                    // and is queued as a drop at the block centre.
                    ItemStack bonus = stack.copyWithCount(1);
                    ExtraDoublingCardItem.giveDoubledItem(breaker, bonus,
                            (p, leftover) -> bonusDrops.add(new ItemEntity(level,
                                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, leftover)));
                }
            } else {
                for (int i = 0; i < bonusCount; i++) {
                    bonusDrops.add(new ItemEntity(level,
                            pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                            stack.copyWithCount(1)));
                }
            }
        }
        // Bonus entities are gathered in a separate list and appended only after the loop, because
        // adding to drops while iterating it would throw ConcurrentModificationException.
        drops.addAll(bonusDrops);
    }

    /**
     * Breaking a registered mirror block records how many matching items the player holds,
     * so the following ticks can take back the copy the break hands out.
     */
    @SubscribeEvent
    public static void onMirrorBlockBreak(BlockEvent.BreakEvent event) {
        // The break event fires before drops are produced, so the count taken here is the baseline
        // that the later comparison needs.
        if (event.getLevel().isClientSide()) return;
        // Only a full Level exposes the dimension key and the projector lookup used below; other
        // LevelAccessor types are skipped.
        if (!(event.getLevel() instanceof Level level)) return;
        Player breaker = event.getPlayer();
        if (breaker == null || breaker.level().isClientSide) return;
        BlockPos pos = event.getPos();

        MirrorProjectorBlockEntity projector = MirrorProjectorBlockEntity.findMachineInRange(level, pos);
        if (projector == null || !projector.isMirrorBlock(pos)) return;

        // A block without an item form yields an empty stack, which leaves nothing to count or
        // recover.
        ItemStack blockItem = new ItemStack(event.getState().getBlock().asItem());
        if (blockItem.isEmpty()) return;

        // With a limit of 0, Inventory.clearOrCountMatchingItems only counts matching items and
        // removes none.
        int before = breaker.getInventory().clearOrCountMatchingItems(p -> p.is(blockItem.getItem()), 0, null);
        // The recovery starts with ticks 0, which makes tickPendingMirrorRecoveries wait one pass
        // before comparing, so the break can finish first. Entries are kept in a list, so several
        // breaks by one player are each tracked.
        PENDING_MIRROR_RECOVERIES.add(new PendingMirrorRecovery(
                breaker.getUUID(), blockItem, before, level.dimension(), pos.immutable(), 0));
    }

    /**
     * Breaking a managed Mimic Bridge receiver front is cancelled.
     */
    @SubscribeEvent
    public static void onMimicBridgeFrontBreak(BlockEvent.BreakEvent event) {
        // Cancelling the break keeps the front block in place; onBlockDrops separately blanks the
        // drops for the same position.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof Level level)) return;
        if (MimicBridgeBlockEntity.isManagedReceiverFront(level, event.getPos())) {
            event.setCanceled(true);
        }
    }

    /**
     * 击杀生物时，如果附近有校准核心，则按分析参量追加掉落物
     */
    @SubscribeEvent
    public static void onLivingDrops(net.neoforged.neoforge.event.entity.living.LivingDropsEvent event) {
        // Player deaths are excluded, so a calibrator never multiplies the items a player loses on
        // death.
        LivingEntity entity = event.getEntity();
        Level level = entity.level();
        if (level.isClientSide()) return;
        if (entity instanceof Player) return;

        // The calibrator is searched for around the dying entity's block position, not around the
        // killer.
        CalibrationBlockEntity calibrator = findNearbyCalibrator(level, entity.blockPosition());
        if (calibrator == null) return;

        Player killer = null;
        net.minecraft.world.entity.Entity sourceEntity = event.getSource().getEntity();
        // A direct player hit and a projectile owned by a player both count as a player kill. Any
        // other source leaves killer null, and the bonuses then fall as item entities.
        if (sourceEntity instanceof Player p) {
            killer = p;
        } else if (sourceEntity instanceof Projectile proj && proj.getOwner() instanceof Player ownerPlayer) {
            killer = ownerPlayer;
        }

        List<ItemEntity> bonusDrops = new ArrayList<>();
        for (ItemEntity itemEntity : event.getDrops()) {
            ItemStack stack = itemEntity.getItem();

            // Unlike block drops, no item is excluded here; every drop stack with a matching card
            // is multiplied.
            int bonusCount = calculateBonus(calibrator, stack);
            if (bonusCount <= 0) continue;

            if (killer != null) {
                for (int i = 0; i < bonusCount; i++) {
                    // Bonuses go one at a time to the killer, and leftovers spawn at the dead
                    // entity's position.
                    ItemStack bonus = stack.copyWithCount(1);
                    ExtraDoublingCardItem.giveDoubledItem(killer, bonus,
                            (p, leftover) -> bonusDrops.add(new ItemEntity(level,
                                    entity.getX(), entity.getY(), entity.getZ(), leftover)));
                }
            } else {
                for (int i = 0; i < bonusCount; i++) {
                    bonusDrops.add(new ItemEntity(level,
                            entity.getX(), entity.getY(), entity.getZ(),
                            stack.copyWithCount(1)));
                }
            }
        }
        // Appended after the loop for the same reason as in onBlockDrops: the drop collection must
        // not change while it is iterated.
        event.getDrops().addAll(bonusDrops);
    }

    /**
     * 玩家从非存储容器的槽位取走物品时，获得分析参量加成
     */
    @SubscribeEvent
    public static void onItemTakenFromSlot(ItemTakenFromSlotEvent event) {
        // 排除可存储容器
        if (isStorageContainer(event.getContainer())) return;
        // The bonus is computed against the whole taken stack, so taking 10 items with analysis
        // value 1 gives 10 extra. A null container is not treated as storage, so it still earns a
        // bonus.
        applyBonusToPlayer(event.getPlayer(), event.getStack(), event.getPlayer().level());
    }

    /**
     * 自动传输时，给第一个附近有激活校准核心的在线玩家增幅副产物。
     */
    @SubscribeEvent
    public static void onItemAutoExtract(ItemAutoExtractEvent event) {
        // ServerLifecycleHooks returns null when no server is running; the extraction then gets no
        // bonus.
        net.minecraft.server.MinecraftServer server =
                net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // The extraction position is not used; eligibility depends only on where each online
        // player stands.
        applyBonusToAllNearbyPlayers(event.getStack(), server);
    }

    /**
     * 遍历所有在线玩家，找到附近的激活校准核心后给予增幅副产物。
     */
    private static void applyBonusToAllNearbyPlayers(ItemStack extracted, net.minecraft.server.MinecraftServer server) {
        // Players are visited in the server player list's order. A player with a nearby calibrator
        // but no matching card, or a zero bonus, is skipped and the search continues.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Level level = player.level();
            CalibrationBlockEntity calibrator = findNearbyCalibrator(level, player.blockPosition());
            if (calibrator == null) continue;
            int bonusCount = calculateBonus(calibrator, extracted);
            if (bonusCount <= 0) continue;
            for (int i = 0; i < bonusCount; i++) {
                ItemStack bonus = extracted.copyWithCount(1);
                cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.ExtraDoublingCardItem.giveDoubledItem(
                        player, bonus, (p, leftover) -> {
                            // Leftovers that the inventory rejects are dropped at the player
                            // instead of being lost.
                            if (!p.getInventory().add(leftover)) {
                                p.drop(leftover, false);
                            }
                        });
            }
            // Only the first player with a positive bonus is rewarded, so one extraction never
            // pays out to several players.
            break; // 只给第一个符合条件的玩家
        }
    }

    private static void applyBonusToPlayer(Player player, ItemStack obtained, Level level) {
        // An empty stack returns early. calculateBonus would also give 0 for it, since its count
        // is zero.
        if (obtained.isEmpty()) return;
        CalibrationBlockEntity calibrator = findNearbyCalibrator(level, player.blockPosition());
        if (calibrator == null) return;

        // No positive check is needed here, because a result of 0 makes the loop run zero times.
        int bonusCount = calculateBonus(calibrator, obtained);
        for (int i = 0; i < bonusCount; i++) {
            ItemStack bonus = obtained.copyWithCount(1);
            // Same one-at-a-time hand-out as the other paths; items the inventory rejects are
            // dropped at the player.
            ExtraDoublingCardItem.giveDoubledItem(player, bonus, (p, leftover) -> {
                if (!p.getInventory().add(leftover)) {
                    p.drop(leftover, false);
                }
            });
        }
    }

    /**
     * 在指定位置附近搜索激活的校准核心
     */
    private static CalibrationBlockEntity findNearbyCalibrator(Level level, BlockPos center) {
        int radius = SEARCH_RADIUS;
        // The first active calibrator met in iteration order is returned, which is not necessarily
        // the closest. Inactive calibrators are passed over, so a later active one can still
        // match.
        for (BlockPos pos : BlockPos.betweenClosed(
                center.offset(-radius, -radius, -radius),
                center.offset(radius, radius, radius))) {
            var be = level.getBlockEntity(pos);
            if (be instanceof CalibrationBlockEntity calib && calib.isActive()) {
                return calib;
            }
        }
        return null;
    }

    /**
     * 计算物品的额外掉落数量，使用第一张匹配卡片的分析参量。
     *
     * 规则：
     * - 上限：分析参量最大按 7 计算
     * - 整数部分：乘以物品数量为固定额外数量
     * - 小数部分：每物品一次独立概率判定，中了 +1
     */
    private static int calculateBonus(CalibrationBlockEntity calibrator, ItemStack obtained) {
        // Uses the first card whose stored item matches by item type alone, ignoring components;
        // later cards for the same item are never consulted.
        int itemCount = obtained.getCount();
        for (ModDataComponents.CardData cardData : calibrator.getCardDataList()) {
            if (ItemStack.isSameItem(cardData.storedItem(), obtained)) {
                // Values above 7 are clamped, so 9.4 becomes 7.0, giving 7 guaranteed per item and
                // no roll chance. A negative value truncates to 0 with a negative fraction, so no
                // roll succeeds and the bonus is 0.
                double analysisValue = Math.min(cardData.analysisValue(), 7.0);
                int guaranteed = (int) analysisValue;
                double fractional = analysisValue - guaranteed;
                // Worked example: value 2.25 on a stack of 4 gives guaranteed 2 and fractional
                // 0.25. That makes a base of 8, then four 25% rolls, so the result lies between 8
                // and 12.
                int totalBonus = guaranteed * itemCount;

                // 逐物品独立概率判定
                for (int i = 0; i < itemCount; i++) {
                    // A whole-number value leaves a fractional part of 0, and nextDouble is never
                    // below 0, so no extra item is rolled.
                    if (RANDOM.nextDouble() < fractional) {
                        totalBonus++;
                    }
                }
                return totalBonus;
            }
        }
        // No matching card yields no bonus.
        return 0;
    }

    /**
     * 判断 Container 是否属于可存储的容器方块实体（箱子/发射器/桶/潜影盒/漏斗等）。
     */
    private static boolean isStorageContainer(net.minecraft.world.Container container) {
        // Null is treated as non-storage, so callers with no container still get the bonus.
        if (container == null) return false;
        if (container instanceof net.minecraft.world.level.block.entity.ChestBlockEntity) return true;
        if (container instanceof net.minecraft.world.level.block.entity.BarrelBlockEntity) return true;
        if (container instanceof net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity) return true;
        if (container instanceof net.minecraft.world.level.block.entity.HopperBlockEntity) return true;
        // DropperBlockEntity extends DispenserBlockEntity, so droppers are excluded by this check
        // too.
        if (container instanceof net.minecraft.world.level.block.entity.DispenserBlockEntity) return true;
        // A double chest presents itself as a CompoundContainer, so it is listed apart from the
        // single chest entity.
        if (container instanceof net.minecraft.world.CompoundContainer) return true;
        return false;
    }

    /**
     * 注册酿造配方：注入之血 + 下界之星 → 注入合剂
     */
    @SubscribeEvent
    public static void onRegisterBrewingRecipes(RegisterBrewingRecipesEvent event) {
        // Follows the builder's addRecipe(input, ingredient, output) order: injection blood sits
        // in the bottle slot and the nether star is the top ingredient.
        event.getBuilder().addRecipe(
                Ingredient.of(ModItems.INJECTION_BLOOD.get()),
                Ingredient.of(Items.NETHER_STAR),
                new ItemStack(ModItems.INJECTION_FULL.get())
        );
    }

/**
 * 伤害预判：对已绑定的玩家，取消所有即将造成的伤害，并将等量伤害施加到存活的绑定怪物上。
 */
@SubscribeEvent
public static void onPlayerIncomingDamage(LivingIncomingDamageEvent event) {
    // Only bound players on the server are handled; every other damage event passes untouched.
    if (!(event.getEntity() instanceof Player player)) return;
    if (player.level().isClientSide) return;
    if (!cn.lanvovik.analysis_calibration_mod_1785553869.util.BindHelper.isBound(player)) return;

    // The bound mob is looked up in the player's current level, so a mob elsewhere comes back as
    // null.
    net.minecraft.world.entity.LivingEntity mob =
            cn.lanvovik.analysis_calibration_mod_1785553869.util.BindHelper.findBoundMobInLevel(player);

    // 无论目标是否存活，都取消对玩家的伤害
    event.setCanceled(true);

    // 只有目标存活时才对目标施加伤害
    if (mob != null && mob.isAlive()) {
        // The mob takes the same source and amount the player would have taken, so the mob's own
        // defences apply instead of the player's.
        mob.hurt(event.getSource(), event.getAmount());
    }

    // consumeTransfer runs after every cancelled hit, including hits that no live mob absorbed.
    cn.lanvovik.analysis_calibration_mod_1785553869.util.BindHelper.consumeTransfer(player);
}

    /**
     * 左键方块事件：转发到镜像选择器的交互处理器。
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Nothing is checked here; the mirror selector's handler alone decides whether the click
        // concerns it.
        MirrorSelectorItem.onLeftClickBlock(event);
    }

    /**
     * Prevent overlapping mirror projector ranges.
     */
    @SubscribeEvent
    public static void onMirrorProjectorPlace(net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent event) {
        // Only a mirror projector placed on a server level is checked.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof Level level)) return;
        BlockPos pos = event.getPos();
        BlockState placed = event.getPlacedBlock();
        if (placed.getBlock() != ModBlocks.MIRROR_PROJECTOR.get()) return;

        // Each live projector in the same level, other than one already at this position, is asked
        // whether the new position lies in its range. The first hit cancels the placement and
        // tells a placing player why on the action bar.
        for (MirrorProjectorBlockEntity existing : MirrorProjectorBlockEntity.getActive()) {
            if (existing == null || existing.isRemoved() || existing.getLevel() != level) continue;
            if (existing.getBlockPos().equals(pos)) continue;
            if (existing.isInRange(pos)) {
                event.setCanceled(true);
                if (event.getEntity() instanceof Player player) {
                    player.displayClientMessage(Component.translatable(
                            "message.analysis_calibration_mod_1785553869.mirror_projector_no_overlap"), true);
                }
                return;
            }
        }
    }

    /**
     * 实体交互：赦免权杖、加速绑定器、胶体枪和注入合剂。
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only living targets are handled. Each item branch below returns, so one held item
        // triggers at most one branch.
        if (!(event.getTarget() instanceof LivingEntity target)) return;

        Player player = event.getEntity();
        ItemStack stack = player.getItemInHand(event.getHand());

        if (stack.getItem() instanceof PardonScepterItem) {
            // Without sneaking, the scepter does nothing here and the normal entity interaction
            // proceeds uncancelled.
            if (player.isShiftKeyDown()) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                // Exemption toggling happens only on the server. If a void dissolver covers the
                // target, toggling its exemption replaces the pardon entirely; the client never
                // takes that branch and falls through to tryPardon.
                if (!target.level().isClientSide) {
                    VoidDissolverBlockEntity voidMachine = VoidDissolverBlockEntity.findMachineInRange(
                            target.level(), target.blockPosition());
                    if (voidMachine != null) {
                        boolean exempt = voidMachine.toggleEntityExempt(target);
                        player.displayClientMessage(Component.translatable(exempt
                                ? "message.analysis_calibration_mod_1785553869.void_dissolver_entity_exempt"
                                : "message.analysis_calibration_mod_1785553869.void_dissolver_entity_unexempt"), true);
                        return;
                    }
                }
                PardonScepterItem.tryPardon(player, stack, target);
            }
            return;
        }

        if (stack.getItem() instanceof AcceleratorBinderItem) {
            if (player.isShiftKeyDown()) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                // Cancelling with SUCCESS keeps the target's own interaction from also running
                // alongside the binding toggle.
                AcceleratorBinderItem.tryToggleEntityBinding(player, stack, target);
            }
            return;
        }
        if (stack.getItem() == ModItems.COLLOID_GUN.get()) {
            // The colloid gun consumes the interaction only when tryWrap reports a wrap; otherwise
            // normal handling continues.
            if (ColloidGunItem.tryWrap(player, stack, target)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            return;
        }

        if (stack.getItem() != ModItems.INJECTION_FULL.get()) return;

        // The event is cancelled only when the injection result consumes the action, and that same
        // result becomes the cancellation result.
        InteractionResult result = InjectionFullItem.applyInjection(stack, player, target);
        if (result.consumesAction()) {
            event.setCanceled(true);
            event.setCancellationResult(result);
        }
    }

    /**
     * Cancel target changes that the pardon scepter marks as forgiven.
     */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        // When PardonScepterItem reports the mob as forgiving the new target, cancelling keeps the
        // mob's previous target in place.
        if (event.getEntity() instanceof Mob mob
                && PardonScepterItem.isForgiven(mob, event.getNewAboutToBeSetTarget())) {
            event.setCanceled(true);
        }
    }

    /**
     * 武器命中处理：攻击者为玩家且主手持有物品时施加元素武器效果
     */
    @SubscribeEvent
    public static void onWeaponElementAttack(LivingIncomingDamageEvent event) {
        // Runs for every incoming damage on the server, whatever the victim, including players.
        if (event.getEntity().level().isClientSide) return;

        // 获取攻击者
        var attacker = event.getSource().getEntity();
        // getEntity is the causing entity, so a projectile shot by a player also lands here. Its
        // effects then come from whatever the player holds in the main hand at impact.
        if (attacker instanceof Player player) {
            ItemStack weapon = player.getMainHandItem();
            if (weapon.isEmpty()) return;

            ElementWeaponHelper.applyWeaponEffects(player, weapon, event.getEntity(), event);
        }
    }

    /**
     * 物品 Tooltip：显示元素附加信息
     */
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) return;

        Map<ElementType, Integer> elements = ElementWeaponHelper.getAttachments(stack);
        if (elements.isEmpty()) return;

        // Each element line uses a translation key built from the type's serialized name, followed
        // by "×" and the attachment count.
        List<Component> tooltip = event.getToolTip();
        tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.element_attach_header")
                .withStyle(ChatFormatting.GRAY));
        int total = 0;
        for (var entry : elements.entrySet()) {
            total += entry.getValue();
            tooltip.add(Component.translatable("element.analysis_calibration_mod_1785553869." + entry.getKey().getSerializedName())
                    .append(Component.literal(" ×" + entry.getValue()))
                    .withStyle(ChatFormatting.GRAY));
        }
        // The boost line shows the total attachment count times 10. For example, attachments of 2
        // and 1 give a total of 3 and show 30.
        tooltip.add(Component.translatable(
                "tooltip.analysis_calibration_mod_1785553869.element_damage_boost", total * 10)
                .withStyle(ChatFormatting.GOLD));
    }

    /**
     * Non-player mobs cannot teleport inside chunks where an environment simulator blocks teleporting.
     */
    @SubscribeEvent
    public static void onEntityTeleport(EntityTeleportEvent event) {
        net.minecraft.world.entity.Entity entity = event.getEntity();
        // Players are never blocked; only Mob entities are considered.
        if (!(entity instanceof Mob) || entity instanceof Player) {
            return;
        }

        if (entity.level().isClientSide) return;

        // The block depends on the chunk the mob stands in when the teleport starts, not on the
        // destination.
        if (EnvironmentSimulatorBlockEntity.isTeleportBlocked(entity.level(),
                new ChunkPos(entity.blockPosition()))) {
            event.setCanceled(true);
        }
    }

    /**
     * Entities that a Time Stasis Field Generator holds frozen skip their tick.
     */
    @SubscribeEvent
    public static void onEntityTickFreeze(net.neoforged.neoforge.event.tick.EntityTickEvent.Pre event) {
        // Cancelling the pre-tick event skips the entity's whole tick for this game tick. The
        // freeze continues for as long as isEntityFrozen keeps returning true.
        if (TimeStasisBlockEntity.isEntityFrozen(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * 实体死亡事件：
     * - 玩家死亡：清除绑定和复活数据
     * - 其他实体死亡：交给 BindHelper 处理绑定该实体的记录
     */
    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof net.minecraft.world.entity.player.Player player) {
            // Bind state and recall data are reset, so neither carries over past this death.
            cn.lanvovik.analysis_calibration_mod_1785553869.util.BindHelper.clear(player);
            // 玩家死亡时清除复活数据
            player.setData(cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments.getRecallData().get(), cn.lanvovik.analysis_calibration_mod_1785553869.util.RecallData.EMPTY);
        } else {
            // Non-player deaths are passed on, so BindHelper can end any bindings that point at
            // this entity.
            cn.lanvovik.analysis_calibration_mod_1785553869.util.BindHelper.onMobDeath(entity);
        }
    }

    /**
     * 玩家注销事件：清除 RecallData 并释放远程强制加载的区块
     */
    @SubscribeEvent
    public static void onPlayerLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof net.minecraft.world.entity.player.Player player) {
            // Recall data is cleared, and any chunk this player forced through a remote open is
            // unforced, so it does not stay loaded after the player leaves.
            player.setData(cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments.getRecallData().get(), cn.lanvovik.analysis_calibration_mod_1785553869.util.RecallData.EMPTY);
            if (player instanceof ServerPlayer serverPlayer) {
                releaseRemoteChunk(serverPlayer);
            }
        }
    }

    /**
     * Closing a menu that was opened remotely releases the chunk forced for it. The remove call
     * both tests membership and unregisters the menu, so a second close of the same menu releases
     * nothing.
     */
    @SubscribeEvent
    public static void onContainerClosed(net.neoforged.neoforge.event.entity.player.PlayerContainerEvent.Close event) {
        AbstractContainerMenu menu = event.getContainer();
        boolean wasRemoteMachineMenu = menu != null && REMOTE_MACHINE_MENUS.remove(menu);
        if (wasRemoteMachineMenu && event.getEntity() instanceof ServerPlayer serverPlayer) {
            releaseRemoteChunk(serverPlayer);
        }
    }

    /**
     * 服务器 Tick：驱动时停、复活、雷击调度和军团战争，并推进远程打开和镜像方块回收流程。
     */
    @SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        // Runs once per server tick, after that tick's work. Remote open retries and mirror
        // recoveries each advance by one step per call, after the time stop, recall and lightning
        // managers.
        TimeStopManager.tick(event.getServer());
        RecallManager.tick(event.getServer());
        LightningScheduler.tick(event.getServer());
        tickPendingRemoteOpens(event.getServer());
        tickPendingMirrorRecoveries(event.getServer());
        cn.lanvovik.analysis_calibration_mod_1785553869.util.LegionWarManager.tickWar(event.getServer());
    }

    /**
     * Register server-side mod terminal commands.
     */
    @SubscribeEvent
    public static void onRegisterCommands(net.neoforged.neoforge.event.RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();
        // Registers "/open <name>". greedyString takes the rest of the line, so binding names may
        // contain spaces.
        dispatcher.register(Commands.literal("open")
                .then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(ModGameEvents::executeOpenBinding)));
    }

    /**
     * Execute a quantum terminal binding from any dimension by name.
     */
    private static int executeOpenBinding(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        // A non-player source, such as the console, fails here with a command syntax exception.
        ServerPlayer player = context.getSource().getPlayerOrException();
        // Surrounding whitespace is trimmed, so a name of only spaces shows the usage message and
        // returns 0.
        String name = StringArgumentType.getString(context, "name").trim();
        if (name.isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.open_usage"), true);
            return 0;
        }

        boolean found = false;
        // Every active terminal holding the name is tried in turn, and the first successful open
        // returns 1. If some terminal had the name but none could open it, 0 is returned without
        // the not-found message, since openBindingRemote has already told the player why.
        for (QuantumTerminalBlockEntity terminal : QuantumTerminalBlockEntity.getActiveTerminals()) {
            if (terminal.findBinding(name) == null) {
                continue;
            }
            found = true;
            if (openBindingRemote(player, terminal, name)) return 1;
        }
        if (found) return 0;
        player.displayClientMessage(Component.translatable(
                "message.analysis_calibration_mod_1785553869.binding_not_found", name), true);
        return 0;
    }

    /**
     * Open the machine GUI for a named binding in its target dimension.
     */
    public static boolean openBindingRemote(ServerPlayer player,
                                            QuantumTerminalBlockEntity terminal,
                                            String name) {
        // A stopped terminal refuses before the binding is even looked up.
        if (!terminal.isRunning()) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.terminal_not_running"), true);
            return false;
        }

        // The lookup is repeated because this public entry point does not rely on its caller
        // having checked the name.
        ModDataComponents.BoundBlockData binding = terminal.findBinding(name);
        if (binding == null) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.binding_not_found", name), true);
            return false;
        }

        return simulateRemoteRightClick(player, terminal, binding);
    }

    // ====================================================================
    // 远程访问：目标区块未加载时临时强制加载，按玩家记录以便之后释放。
    // ====================================================================
    private record ForcedRemoteChunk(ResourceKey<Level> dimension, int chunkX, int chunkZ) {}
    /**
     * One forced chunk is tracked per player UUID. Chunk coordinates are block coordinates shifted
     * right by 4, which floors toward negative infinity: x = 37 gives 2 and x = -1 gives -1.
     */
    private static final java.util.Map<UUID, ForcedRemoteChunk> REMOTE_FORCED_CHUNKS = new java.util.HashMap<>();

    /**
     * Mark a menu as opened remotely through a quantum terminal binding.
     */
    public static void markRemoteMachineMenu(AbstractContainerMenu menu) {
        // Null menus are ignored.
        if (menu != null) REMOTE_MACHINE_MENUS.add(menu);
    }

    public static boolean isRemoteMachineMenu(AbstractContainerMenu menu) {
        return menu != null && REMOTE_MACHINE_MENUS.contains(menu);
    }

    private static void holdRemoteChunk(ServerPlayer player, ServerLevel dim, BlockPos pos) {
        // The player's currently open menu is unmarked first, so closing it later cannot release
        // the chunk being forced now. Any chunk the player held before is then released, which
        // keeps at most one forced chunk per player.
        REMOTE_MACHINE_MENUS.remove(player.containerMenu);
        releaseRemoteChunk(player);
        REMOTE_FORCED_CHUNKS.put(player.getUUID(),
                new ForcedRemoteChunk(dim.dimension(), pos.getX() >> 4, pos.getZ() >> 4));
        // The record is stored before forcing, so a release triggered later always finds it.
        dim.setChunkForced(pos.getX() >> 4, pos.getZ() >> 4, true);
    }

    /** Release a remote-op forced chunk held for {@code player}, if any. Safe to call for any player; a no-op when none is held. */
    public static void releaseRemoteChunk(ServerPlayer player) {
        // Removing the entry first means a hold is unforced at most once.
        ForcedRemoteChunk forced = REMOTE_FORCED_CHUNKS.remove(player.getUUID());
        if (forced == null) return;
        net.minecraft.server.MinecraftServer server = player.server;
        ServerLevel dim = server.getLevel(forced.dimension());
        // If the dimension no longer exists, the entry is still dropped and there is nothing to
        // unforce.
        if (dim != null) dim.setChunkForced(forced.chunkX, forced.chunkZ, false);
    }

    /** Open mod machine GUIs remotely; vanilla containers use their server MenuProvider with a capability bridge. */
    private static boolean simulateRemoteRightClick(ServerPlayer player,
                                                    QuantumTerminalBlockEntity terminal,
                                                    ModDataComponents.BoundBlockData binding) {
        net.minecraft.server.MinecraftServer server = player.server;
        // The binding stores the dimension as a resource location, which is turned into a level
        // key here.
        ServerLevel dim = server.getLevel(ResourceKey.create(Registries.DIMENSION, binding.dimension()));
        if (dim == null) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.binding_dimension_missing"), true);
            return false;
        }

        BlockPos pos = binding.pos();
        // A chunk is forced only when the target is not loaded; an already loaded target is left
        // alone and nothing is held for it.
        boolean wasLoaded = dim.isLoaded(pos);
        if (!wasLoaded) holdRemoteChunk(player, dim, pos);

        // Energy is charged after the chunk is forced. When the terminal cannot pay, a chunk
        // forced by this call is released again.
        if (!terminal.consumeRemoteEnergy()) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.terminal_no_energy"), true);
            if (!wasLoaded) releaseRemoteChunk(player);
            return false;
        }

        BlockState state = dim.getBlockState(pos);

        // Try the mod machine GUI first, then the generic container bridge.
        if (openModMachine(player, dim, pos)) return true;
        // A mod machine menu is preferred. Failing that, any block with both a menu provider and
        // an item handler opens through the proxy menu.
        if (openRemoteContainer(player, dim, pos, state)) return true;
        // A just-forced chunk may not be ready yet, so the open is queued for
        // tickPendingRemoteOpens and reported as successful. The queued entry replaces any earlier
        // one for the same player.
        if (!wasLoaded) {
            // The target chunk was not loaded yet; retry on later ticks once it is.
            PENDING_REMOTE_OPENS.put(player.getUUID(), new PendingRemoteOpen(
                    dim.dimension(), pos, binding.face(), 0));
            return true;
        }

        // Blocks that match neither path get a simulated right-click at their centre on the bound
        // face. True is returned whatever the block does with it.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), binding.face(), pos, false);
        state.useWithoutItem(dim, player, hit);
        if (!wasLoaded) releaseRemoteChunk(player);
        return true;
    }

    /** A remote right-click waiting for its target chunk to come online. */
    private record PendingRemoteOpen(ResourceKey<Level> dimension, BlockPos pos, Direction face, int ticks) {}
    private static final java.util.Map<UUID, PendingRemoteOpen> PENDING_REMOTE_OPENS = new java.util.HashMap<>();
    /**
     * 200 ticks, about ten seconds at the normal 20 ticks per second.
     */
    private static final int PENDING_OPEN_TIMEOUT = 200;

    private static void tickPendingRemoteOpens(net.minecraft.server.MinecraftServer server) {
        if (PENDING_REMOTE_OPENS.isEmpty()) return;
        var it = PENDING_REMOTE_OPENS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            UUID uuid = e.getKey();
            PendingRemoteOpen pending = e.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            ServerLevel dim = player != null ? server.getLevel(pending.dimension()) : null;
            // The wait ends if the player went offline or the dimension no longer exists. If the
            // player is still online, their forced chunk is released.
            if (player == null || dim == null) {
                if (player != null) releaseRemoteChunk(player);
                it.remove();
                continue;
            }
            if (!dim.isLoaded(pending.pos())) {
                // Each tick without the chunk loaded bumps the counter. On the 200th attempt the
                // wait gives up, releases the chunk and reports the target as unreachable.
                if (pending.ticks() + 1 >= PENDING_OPEN_TIMEOUT) {
                    releaseRemoteChunk(player);
                    player.displayClientMessage(Component.translatable(
                            "message.analysis_calibration_mod_1785553869.binding_chunk_unreachable"), true);
                    it.remove();
                } else {
                    // Replacing the value of an existing key is not a structural change to a
                    // HashMap, so the entry-set iterator stays valid.
                    PENDING_REMOTE_OPENS.put(uuid, new PendingRemoteOpen(
                            pending.dimension(), pending.pos(), pending.face(), pending.ticks() + 1));
                }
                continue;
            }
            BlockState state = dim.getBlockState(pending.pos());
            // Once the chunk is loaded, the same three-step order as simulateRemoteRightClick
            // applies. Menus opened by the first two steps keep the chunk forced until they close,
            // while the plain right-click releases it at once.
            if (!openModMachine(player, dim, pending.pos())
                    && !openRemoteContainer(player, dim, pending.pos(), state)) {
                BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pending.pos()), pending.face(), pending.pos(), false);
                state.useWithoutItem(dim, player, hit);
                releaseRemoteChunk(player);
            }
            // The entry is removed in every loaded case, so each queued open is attempted exactly
            // once after loading.
            it.remove();
        }
    }

    // ====================================================================
    // 镜像方块回收：破坏后对比前后玩家背包中同类物品数量，移除多出的一件；
    // 没有多出时删除附近一个带拾取延迟的同类掉落物。
    // ====================================================================
    private record PendingMirrorRecovery(UUID player, ItemStack item, int beforeCount,
                                         ResourceKey<Level> dimension, BlockPos pos, int ticks) {}
    /**
     * A plain list scanned by index each tick; entries advance by being replaced in place with a
     * higher tick count.
     */
    private static final List<PendingMirrorRecovery> PENDING_MIRROR_RECOVERIES = new ArrayList<>();

    private static void tickPendingMirrorRecoveries(net.minecraft.server.MinecraftServer server) {
        if (PENDING_MIRROR_RECOVERIES.isEmpty()) return;
        // The indexed loop uses remove(i--), so the element that shifts into slot i is not skipped
        // after a removal.
        for (int i = 0; i < PENDING_MIRROR_RECOVERIES.size(); i++) {
            PendingMirrorRecovery pending = PENDING_MIRROR_RECOVERIES.get(i);
            // The first pass only raises ticks to 1; the comparison happens on the next pass.
            if (pending.ticks() < 1) {
                PENDING_MIRROR_RECOVERIES.set(i, new PendingMirrorRecovery(pending.player(),
                        pending.item(), pending.beforeCount(), pending.dimension(), pending.pos(), pending.ticks() + 1));
                continue;
            }

            ServerPlayer player = server.getPlayerList().getPlayer(pending.player());
            ServerLevel dim = server.getLevel(pending.dimension());
            // An offline player or a missing dimension drops the entry without reclaiming
            // anything.
            if (player == null || dim == null) {
                PENDING_MIRROR_RECOVERIES.remove(i--);
                continue;
            }

            BlockState now = dim.getBlockState(pending.pos());
            net.minecraft.world.level.block.Block mirrorBlock = net.minecraft.world.level.block.Block.byItem(pending.item().getItem());
            // The mirror counts as gone when its position is air or holds a block other than the
            // one the recorded item places.
            boolean mirrorGone = now.isAir() || mirrorBlock == null || now.getBlock() != mirrorBlock;
            if (!mirrorGone) {
                // The block is still there, so nothing is reclaimed.
                PENDING_MIRROR_RECOVERIES.remove(i--);
                continue;
            }

            int current = player.getInventory().clearOrCountMatchingItems(p -> p.is(pending.item().getItem()), 0, null);
            // Worked example: 5 matching items before the break and 6 now gives delta 1, and one
            // matching item is cleared from the inventory. A delta of 0 or less means nothing
            // reached the inventory.
            int delta = current - pending.beforeCount();
            if (delta > 0) {
                player.getInventory().clearOrCountMatchingItems(p -> p.is(pending.item().getItem()), delta, null);
            } else {
                // The fallback search box is the union of the block's box and the player's box,
                // each grown by 2 blocks. Only live entities of the item that still have a pickup
                // delay count, which picks out freshly spawned drops.
                java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = dim.getEntitiesOfClass(
                        net.minecraft.world.entity.item.ItemEntity.class,
                        new net.minecraft.world.phys.AABB(pending.pos()).inflate(2.0)
                                .minmax(player.getBoundingBox().inflate(2.0)),
                        entity -> entity.isAlive() && entity.hasPickUpDelay()
                                && entity.getItem().is(pending.item().getItem()));
                // Only the first such entity is discarded, whatever its stack size.
                if (!drops.isEmpty()) drops.get(0).discard();
            }
            // Every processed entry is removed, so each break is reconciled once.
            PENDING_MIRROR_RECOVERIES.remove(i--);
        }
    }

    /** Open recognized Analysis Calibration Mod interfaces through their BlockEntity contract. */
    private static boolean openModMachine(ServerPlayer player, ServerLevel dim, BlockPos pos) {
        // isModMachine gates this path, so unrelated block entities fall back to the container
        // bridge or a simulated click.
        BlockEntity be = dim.getBlockEntity(pos);
        if (!isModMachine(be)) return false;
        // Each branch writes whatever extra data its client menu reads from the opening buffer. An
        // empty result from openMenu means no menu opened, and the method reports failure.
        if (be instanceof QuantumTerminalBlockEntity terminal) {
            if (player.openMenu(terminal, buf -> QuantumTerminalBlockEntity.writeBindings(buf,
                    terminal.getBindings())).isEmpty()) return false;
        } else if (be instanceof EnvironmentSimulatorBlockEntity simulator) {
            if (player.openMenu(simulator, buf -> buf.writeUtf(simulator.getSelectedBiomeId())).isEmpty()) return false;
        } else if (be instanceof VirtualLifeSimulatorBlockEntity lifeSimulator) {
            if (player.openMenu(lifeSimulator, buf -> buf.writeBlockPos(lifeSimulator.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof GenesisCarverBlockEntity carver) {
            if (player.openMenu(carver, buf -> {
                buf.writeCollection(carver.getEntityIds(), (b, id) -> b.writeUtf(id));
                buf.writeCollection(carver.getCropIds(), (b, id) -> b.writeUtf(id));
                buf.writeCollection(carver.getOreIds(), (b, id) -> b.writeUtf(id));
            }).isEmpty()) return false;
        } else if (be instanceof EnergyDividerBlockEntity divider) {
            if (player.openMenu(divider, buf -> buf.writeBlockPos(divider.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof CalculationCompositorBlockEntity compositor) {
            if (player.openMenu(compositor, buf -> buf.writeBlockPos(compositor.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof VoidDissolverBlockEntity dissolver) {
            if (player.openMenu(dissolver, buf -> buf.writeBlockPos(dissolver.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof LogicCalculatorBlockEntity calculator) {
            if (player.openMenu(calculator, buf -> buf.writeBlockPos(calculator.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof DataLibraryBlockEntity library) {
            if (player.openMenu(library, buf -> buf.writeBlockPos(library.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof VoidVitalityMachineBlockEntity voidMachine) {
            if (player.openMenu(voidMachine, buf -> buf.writeBlockPos(voidMachine.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof AnnihilationImbuementBlockEntity imbuement) {
            if (player.openMenu(imbuement, buf -> buf.writeBlockPos(imbuement.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof PropertyUsurperBlockEntity usurper) {
            if (player.openMenu(usurper, buf -> buf.writeBlockPos(usurper.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof MirrorProjectorBlockEntity mirrorProjector) {
            if (player.openMenu(mirrorProjector, buf -> buf.writeBlockPos(mirrorProjector.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof VoidTradeMachineBlockEntity voidTrade) {
            if (player.openMenu(voidTrade, buf -> buf.writeBlockPos(voidTrade.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof StructureAnalyzerBlockEntity structureAnalyzer) {
            if (player.openMenu(structureAnalyzer, buf -> buf.writeBlockPos(structureAnalyzer.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof ConstructionReversalMachineBlockEntity reversalMachine) {
            if (player.openMenu(reversalMachine, buf -> buf.writeBlockPos(reversalMachine.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof MyriadSimulatorMachineBlockEntity myriadMachine) {
            // This machine opens without any extra buffer data.
            if (player.openMenu(myriadMachine).isEmpty()) return false;
        } else if (be instanceof GravitySimulatorMachineBlockEntity gravityMachine) {
            if (player.openMenu(gravityMachine, buf -> buf.writeBlockPos(gravityMachine.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof RiftAnchorBlockEntity riftAnchor) {
            if (player.openMenu(riftAnchor, buf -> buf.writeBlockPos(riftAnchor.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof CausalityEtcherBlockEntity causalityEtcher) {
            if (player.openMenu(causalityEtcher, buf -> buf.writeBlockPos(causalityEtcher.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof LivingExtractorBlockEntity livingExtractor) {
            if (player.openMenu(livingExtractor, buf -> buf.writeBlockPos(livingExtractor.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof CosmicSmelterBlockEntity cosmicSmelter) {
            if (player.openMenu(cosmicSmelter, buf -> buf.writeBlockPos(cosmicSmelter.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof WeatherCommanderBlockEntity weatherCommander) {
            if (player.openMenu(weatherCommander, buf -> buf.writeBlockPos(weatherCommander.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof GeologicalSurveyMachineBlockEntity geologicalSurvey) {
            if (player.openMenu(geologicalSurvey, buf -> buf.writeBlockPos(geologicalSurvey.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof CombustionGeneratorBlockEntity combustionGenerator) {
            if (player.openMenu(combustionGenerator, buf -> buf.writeBlockPos(combustionGenerator.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof TelekineticGeneratorBlockEntity telekineticGenerator) {
            if (player.openMenu(telekineticGenerator, buf -> buf.writeBlockPos(telekineticGenerator.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof FortuneDiceMachineBlockEntity fortuneDice) {
            if (player.openMenu(fortuneDice, buf -> buf.writeBlockPos(fortuneDice.getBlockPos())).isEmpty()) return false;
        } else if (be instanceof LegionWarSimulatorBlockEntity legionWar) {
            if (player.openMenu(legionWar, buf -> buf.writeBlockPos(legionWar.getBlockPos())).isEmpty()) return false;
        } else if (player.openMenu((MenuProvider) be).isEmpty()) {
            return false;
        }
        // 标记为远程打开的机器菜单，关闭时释放强制加载的区块
        markRemoteMachineMenu(player.containerMenu);
        return true;
    }

    private static boolean isModMachine(BlockEntity be) {
        // Decides which block entities openModMachine handles. A new machine type must be listed
        // here, and if its menu needs buffer data it also needs a branch in openModMachine.
        return be instanceof AnalyzerBlockEntity || be instanceof CalibrationBlockEntity
                || be instanceof PhotoReplicatorBlockEntity || be instanceof ElementAnalyzerBlockEntity
                || be instanceof ElementAttacherBlockEntity || be instanceof VoidEnergyAcceleratorBlockEntity
                || be instanceof QuantumTerminalBlockEntity || be instanceof EnvironmentSimulatorBlockEntity
                || be instanceof TimeStasisBlockEntity || be instanceof StatusRecorderBlockEntity
                || be instanceof VirtualLifeSimulatorBlockEntity
                || be instanceof GenesisCarverBlockEntity
                || be instanceof EnergyDividerBlockEntity
                || be instanceof CalculationCompositorBlockEntity
                || be instanceof VoidDissolverBlockEntity
                || be instanceof LogicCalculatorBlockEntity
                || be instanceof DataLibraryBlockEntity
                || be instanceof VoidVitalityMachineBlockEntity
                || be instanceof AnnihilationImbuementBlockEntity
                || be instanceof PropertyUsurperBlockEntity
                || be instanceof MirrorProjectorBlockEntity
                || be instanceof VoidTradeMachineBlockEntity
                || be instanceof StructureAnalyzerBlockEntity
                || be instanceof ConstructionReversalMachineBlockEntity
                || be instanceof MyriadSimulatorMachineBlockEntity
                || be instanceof GravitySimulatorMachineBlockEntity
                || be instanceof RiftAnchorBlockEntity
                || be instanceof CausalityEtcherBlockEntity
                || be instanceof LivingExtractorBlockEntity
                || be instanceof CosmicSmelterBlockEntity
                || be instanceof WeatherCommanderBlockEntity
                || be instanceof GeologicalSurveyMachineBlockEntity
                || be instanceof CombustionGeneratorBlockEntity
                || be instanceof TelekineticGeneratorBlockEntity
                || be instanceof FortuneDiceMachineBlockEntity
                || be instanceof LegionWarSimulatorBlockEntity;
    }

    /** Open a remote proxy menu for an arbitrary server container. */
    private static boolean openRemoteContainer(ServerPlayer player, ServerLevel dim,
                                               BlockPos pos, BlockState state) {
        // The block state's own menu provider supplies only the title; the menu itself is
        // replaced.
        MenuProvider provider = state.getMenuProvider(dim, pos);
        if (provider == null) return false;
        // The item handler is fetched without a side. Without one the block cannot be proxied, so
        // false is returned.
        IItemHandler handler = dim.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        if (handler == null) return false;
        // The slot count written to the buffer lets the client build a proxy menu with the same
        // number of slots.
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return provider.getDisplayName();
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player p) {
                // The proxy menu works on the capability handler directly, so item moves go
                // through it rather than through the block's own container.
                return new RemoteContainerMenu(containerId, playerInventory, handler);
            }
        }, buf -> buf.writeVarInt(handler.getSlots()));
        // Marked so that closing this menu releases a chunk forced for the open.
        markRemoteMachineMenu(player.containerMenu);
        return true;
    }

    private static boolean isLegionWarLevel(net.minecraft.world.level.LevelAccessor level) {
        // Only a Level can be checked; any other LevelAccessor never counts as the war dimension.
        return level instanceof Level l && l.dimension().location()
                .equals(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "legion_war"));
    }

    /** Blocks cannot be broken in the legion war dimension. */
    @SubscribeEvent
    public static void onLegionWarBlockBreak(BlockEvent.BreakEvent event) {
        // Events that are already cancelled, and client or null levels, are left as they are.
        if (event.isCanceled() || isClient(event.getLevel())) {
            return;
        }
        if (isLegionWarLevel(event.getLevel())) {
            event.setCanceled(true);
        }
    }

    /** Blocks cannot be placed in the legion war dimension. */
    @SubscribeEvent
    public static void onLegionWarBlockPlace(net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled() || isClient(event.getLevel())) {
            return;
        }
        if (isLegionWarLevel(event.getLevel())) {
            event.setCanceled(true);
        }
    }

    /** Explosions in the legion war dimension destroy no blocks. */
    @SubscribeEvent
    public static void onLegionWarExplosionDetonate(net.neoforged.neoforge.event.level.ExplosionEvent.Detonate event) {
        if (event.getLevel() == null) {
            return;
        }
        if (isLegionWarLevel(event.getLevel())) {
            // Only the block list is cleared, so explosions there still affect entities.
            event.getAffectedBlocks().clear();
        }
    }

    /**
     * Entering the war dimension registers the player with LegionWarManager, and leaving it
     * unregisters them. The event fires after the move, so on entry the player's level is already
     * the war level.
     */
    @SubscribeEvent
    public static void onLegionWarDimensionChange(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        net.minecraft.resources.ResourceKey<Level> warKey = ModDimensions.LEGION_WAR;
        if (event.getTo().equals(warKey)) {
            if (event.getEntity() instanceof ServerPlayer sp) {
                if (event.getEntity().level() instanceof ServerLevel warLevel) {
                    LegionWarManager.onPlayerEnterWar(warLevel, sp);
                }
            }
        } else if (event.getFrom().equals(warKey)) {
            if (event.getEntity() instanceof ServerPlayer sp) {
                LegionWarManager.onPlayerLeaveWar(sp);
            }
        }
    }

    /**
     * A null level counts as client, so the legion war handlers skip it.
     */
    private static boolean isClient(net.minecraft.world.level.LevelAccessor level) {
        return level == null || level.isClientSide();
    }
}
