package cn.lanvovik.analysis_calibration_mod_1785553869;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * The mod started on the loader stand-in, a fresh server with its overworld, and a local player
 * who acts as a player would: places blocks from the hand, right-clicks them, shift-clicks stacks
 * into the open menu.
 */
public final class Sandbox implements AutoCloseable {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    public Sandbox() {
        StandInLoader.load();
        server = new MinecraftServer();
        player = server.joinLocalPlayer("tester");
        level = player.serverLevel();
    }

    /** Places the block with its item from the main hand, on top of a bedrock block below pos. */
    public BlockEntity place(Block block, BlockPos pos) {
        BlockPos below = pos.below();
        if (level.getBlockState(below).isAir()) {
            level.setBlockAndUpdate(below, Blocks.BEDROCK.defaultBlockState());
        }
        hold(new ItemStack(block));
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(below), Direction.UP, below, false));
        if (level.getBlockState(pos).getBlock() != block) {
            throw new AssertionError("not placed: " + block + " at " + pos);
        }
        return level.getBlockEntity(pos);
    }

    public void hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /** Right-clicks the top face of the block at pos with whatever is in the main hand. */
    public InteractionResult use(BlockPos pos) {
        return player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Right-clicks the top face of the block at pos from the client (its own use, then the server's), holding what the client last synced. */
    public InteractionResult clientUse(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        return mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Puts the stack in the player's inventory and shift-clicks it into the open menu. */
    public void shiftClickIn(ItemStack stack) {
        player.getInventory().setItem(player.getInventory().getFreeSlot(), stack);
        AbstractContainerMenu menu = player.containerMenu;
        for (Slot slot : menu.slots) {
            if (slot.container == player.getInventory() && slot.getItem() == stack) {
                menu.clicked(slot.index, 0, ClickType.QUICK_MOVE, player);
                return;
            }
        }
        throw new AssertionError("the player's inventory is not in the open menu");
    }

    /** Puts the stack in the player's inventory, picks it up and puts it down in the open menu's slot. */
    public void putIn(ItemStack stack, int menuSlot) {
        player.getInventory().setItem(player.getInventory().getFreeSlot(), stack);
        AbstractContainerMenu menu = player.containerMenu;
        for (Slot slot : menu.slots) {
            if (slot.container == player.getInventory() && slot.getItem() == stack) {
                menu.clicked(slot.index, 0, ClickType.PICKUP, player);
                menu.clicked(menuSlot, 0, ClickType.PICKUP, player);
                return;
            }
        }
        throw new AssertionError("the player's inventory is not in the open menu");
    }

    public IEnergyStorage energy(BlockPos pos) {
        return level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    public Screen screen() {
        return Minecraft.getInstance().screen;
    }

    /** Left-clicks the open container screen at (x, y) from its top-left corner, as the menu's layout constants give them. */
    public boolean clickScreen(double x, double y) {
        var screen = (net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>) screen();
        return screen.mouseClicked(screen.getGuiLeft() + x, screen.getGuiTop() + y, 0);
    }

    @Override
    public void close() {
        Minecraft.getInstance().setScreen(null);
        server.stopServer();
    }
}
