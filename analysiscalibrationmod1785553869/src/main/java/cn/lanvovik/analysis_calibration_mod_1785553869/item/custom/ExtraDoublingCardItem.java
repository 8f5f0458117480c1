/*
 * Lets a single-stack card record one container position (dimension plus block position) and
 * routes "doubled" item output into that container. Shift-right-clicking a block that exposes an
 * item-handler capability binds the card to it, or clears the binding if it already points there.
 * When another system calls `giveDoubledItem`, `findCard` looks for a bound card on the player and
 * `getBoundHandler` resolves the stored position on the server. The stack is inserted into that
 * handler, and anything left over goes to the inventory or is dropped. If no handler resolves, the
 * caller's fallback runs instead.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.integration.curios.CuriosIntegration;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * 额外产物翻倍卡。
 *
 * Shift + 右键容器：绑定/解绑目标容器。
 * 翻倍产物优先投入绑定容器，放不下的进玩家背包或掉落。
 */
public class ExtraDoublingCardItem extends Item {

    /**
     * Limiting the stack size to 1 means each stack carries exactly one binding component.
     */
    public ExtraDoublingCardItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Without sneaking the click passes through, so the clicked block still gets its normal
        // interaction.
        if (player == null || !player.isShiftKeyDown()) return InteractionResult.PASS;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        ItemStack stack = context.getItemInHand();

        // The client returns SUCCESS for the hand animation; the binding is only written on the
        // server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        // Only blocks that expose an item handler on the unsided (null) face can be bound;
        // anything else just shows a message.
        IItemHandler cap = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        if (cap == null) {
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.extra_card_not_container"), true);
            return InteractionResult.SUCCESS;
        }
        DataComponentType<ModDataComponents.BinderTarget> type =
                (DataComponentType<ModDataComponents.BinderTarget>) ModDataComponents.EXTRA_CARD_BINDING.get();
        // Null is the default, so a card with no binding component reads as unbound.
        ModDataComponents.BinderTarget current = stack.getOrDefault(type, null);
        BlockPos target = pos.immutable();
        // Both dimension and position must match. A card bound to (10,64,10) in one dimension gets
        // rebound, not cleared, when clicked at (10,64,10) in another.
        boolean sameTarget = current != null
                && current.dimension().equals(level.dimension().location())
                && current.pos().equals(target);
        // Clicking the current target toggles the binding off; any other container overwrites the
        // old binding.
        if (sameTarget) {
            stack.remove(type);
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.extra_card_unbound"), true);
        } else {
            stack.set(type, new ModDataComponents.BinderTarget(level.dimension().location(), target));
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.extra_card_bound"), true);
        }
        return InteractionResult.SUCCESS;
    }

    /** 返回玩家携带的已绑定额外产物卡（背包、副手、饰品栏），没有已绑定的卡则返回 EMPTY。 */
    public static ItemStack findCard(Player player) {
        // Holds the first unbound card seen while the search continues for a bound one.
        ItemStack first = ItemStack.EMPTY;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            // Slots are scanned in inventory order, then offhand, then curio slot, and the first
            // card carrying a binding is returned at once.
            if (s.getItem() == ModItems.EXTRA_DOUBLING_CARD.get()) {
                if (s.has(ModDataComponents.EXTRA_CARD_BINDING.get())) return s;
                if (first.isEmpty()) first = s;
            }
        }
        ItemStack off = player.getOffhandItem();
        if (off.getItem() == ModItems.EXTRA_DOUBLING_CARD.get()) {
            if (off.has(ModDataComponents.EXTRA_CARD_BINDING.get())) return off;
            if (first.isEmpty()) first = off;
        }
        // The curio lookup result is checked by item type, so an empty or non-card result is
        // ignored.
        ItemStack curio = CuriosIntegration.findStack(player, ModItems.EXTRA_DOUBLING_CARD.get());
        if (curio.getItem() == ModItems.EXTRA_DOUBLING_CARD.get()) {
            if (curio.has(ModDataComponents.EXTRA_CARD_BINDING.get())) return curio;
            if (first.isEmpty()) first = curio;
        }
        // The final return is non-empty only when the remembered card carries a binding, so
        // callers either get a bound card or EMPTY.
        if (first.has(ModDataComponents.EXTRA_CARD_BINDING.get())) return first;
        return ItemStack.EMPTY;
    }

    /** 返回绑定容器的物品处理器；未绑定、维度不存在或区块未加载则 null。 */
    @Nullable
    private static IItemHandler getBoundHandler(Player player, ModDataComponents.BinderTarget binding) {
        // `giveDoubledItem` passes null when no bound card was found.
        if (binding == null) return null;
        // Off the server, for example in a client level, there is no server to look the dimension
        // up in, so the result is null.
        if (player.level() instanceof ServerLevel fallbackLevel) {
            ServerLevel targetLevel =
                    fallbackLevel.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, binding.dimension()));
            // The `isLoaded` check makes an unloaded chunk fall through to null, so the caller
            // uses its fallback instead.
            return targetLevel != null && targetLevel.isLoaded(binding.pos())
                    ? targetLevel.getCapability(Capabilities.ItemHandler.BLOCK, binding.pos(), null)
                    : null;
        }
        return null;
    }

    /** 将翻倍物品发给玩家：若有绑定容器则优先投入容器，剩余进背包或掉落；否则走 fallback。 */
    public static void giveDoubledItem(Player player, ItemStack stack, BiConsumer<Player, ItemStack> fallback) {
        // Empty stacks are ignored entirely; neither the fallback nor the container sees them.
        if (stack.isEmpty()) return;
        // An EMPTY card yields a null binding, which `getBoundHandler` turns into a null handler.
        ItemStack card = findCard(player);
        ModDataComponents.BinderTarget binding = card.isEmpty()
                ? null
                : card.getOrDefault(
                (DataComponentType<ModDataComponents.BinderTarget>) ModDataComponents.EXTRA_CARD_BINDING.get(),
                null);
        IItemHandler handler = getBoundHandler(player, binding);
        if (handler == null) {
            // The fallback receives the original stack untouched; this class applies no other
            // delivery.
            fallback.accept(player, stack);
            return;
        }
        // `insertItemStacked` with simulate=false inserts for real and returns what did not fit.
        // For example, 64 items into a container with room for 40 returns 24.
        ItemStack remainder = ItemHandlerHelper.insertItemStacked(handler, stack, false);
        // The leftover goes to the player's inventory first; only the part `add` reports as not
        // stored is dropped at the player.
        if (!remainder.isEmpty() && !player.getInventory().add(remainder)) player.drop(remainder, false);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flagIn) {
        // The hint line is always shown, followed by one status line.
        tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.extra_card_hint"));
        ModDataComponents.BinderTarget binding = stack.getOrDefault(
                (DataComponentType<ModDataComponents.BinderTarget>) ModDataComponents.EXTRA_CARD_BINDING.get(),
                null);
        // Bound status shows the dimension id and the x, y, z of the stored position.
        if (binding != null) {
            BlockPos p = binding.pos();
            tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.extra_card_bound_status",
                    binding.dimension(), p.getX(), p.getY(), p.getZ()));
        } else {
            tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.extra_card_unbound_status"));
        }
    }
}
