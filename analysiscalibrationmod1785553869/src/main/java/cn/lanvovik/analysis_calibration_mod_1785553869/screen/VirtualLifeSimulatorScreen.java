/*
 * Client-side screen for the virtual life simulator menu. It paints a bordered background, slot
 * frames, an energy gauge, two toggle switches, a fluid tank, a source status line, an upgrade
 * panel and the player inventory, all from values the menu exposes. renderBg draws these each
 * frame, and render adds tooltips after super.render. Clicks on the switches or tank are only sent
 * to the server as payloads, so what is drawn changes only once the menu reports the new state.
 * The panel-relative layout constants are shared by drawing, hit testing and tooltips, so moving a
 * widget means keeping those uses in step.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VirtualLifeSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundVirtualLifeSimulatorConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundVirtualLifeSimulatorFluidClickPayload;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;

import java.util.List;

public class VirtualLifeSimulatorScreen extends AbstractContainerScreen<VirtualLifeSimulatorMenu> {

    /**
     * Textures resolve under this namespace, which differs from the namespace used in every
     * translation key below.
     */
    private static final String NS = "autoforge_bricks";

    /**
     * Builds a GUI texture location, e.g. tex("slot_default") gives
     * autoforge_bricks:textures/gui/slot_default.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_SLOT   = tex("slot_default");
    private static final ResourceLocation TEX_PSLOT  = tex("player_slots_9x4");
    /**
     * Drawn with a declared 1x1 texture size, so this single pixel is repeated across the whole
     * inner area; the edge textures below are 1 pixel long in the same way and repeat along the
     * frame.
     */
    private static final ResourceLocation TEX_FILL   = tex("fill_white");
    private static final ResourceLocation TEX_SPLIT  = tex("split_bar");
    private static final ResourceLocation TEX_TL     = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR     = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL     = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR     = tex("border_corner_br");
    private static final ResourceLocation TEX_ET     = tex("border_edge_top");
    private static final ResourceLocation TEX_EB     = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL     = tex("border_edge_left");
    private static final ResourceLocation TEX_ER     = tex("border_edge_right");

    // ── Layout constants ──
    private static final int SWITCH_X = 26, SWITCH_Y = 18, SWITCH_W = 16, SWITCH_H = 8;
    /**
     * Positions are offsets from leftPos/topPos, which is also the frame isHovering expects, so
     * the same constants serve for drawing and for click and tooltip hit boxes.
     */
    private static final int WEAPON_SLOT_X = 26, WEAPON_SLOT_Y = 28;
    private static final int FLUID_SLOT_X = 64, FLUID_SLOT_Y = 28, FLUID_SLOT_SIZE = 18;
    private static final int EJECT_X = 26, EJECT_Y = 76, EJECT_W = 16, EJECT_H = 8;
    private static final int STATUS_Y = 52;
    private static final int MOB_Y = 64;

    private static final float SMALL_TEXT_SCALE = 0.6F;

    // Upgrade panel position (top right)
    private static final int UPGRADE_X = 212;
    /**
     * The hover boxes in render assume the speed and energy card slots sit at these coordinates,
     * while their frames are drawn at the menu slots' actual positions, so both must agree.
     */
    private static final int UPGRADE_SPEED_Y = 18;
    private static final int UPGRADE_ENERGY_Y = 54;

    /**
     * inventoryLabelY works out to 186 - 94 = 92, putting the vanilla inventory label just above
     * the split bar drawn at y + 98.
     */
    public VirtualLifeSimulatorScreen(VirtualLifeSimulatorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 248;
        this.imageHeight = 186;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = leftPos, y = topPos;
        int W = imageWidth, H = imageHeight;

        // The white fill is inset 5 pixels on every side so that the 5x5 corners and 5-pixel edges
        // drawn next frame it exactly; W - 10 is 238 for the 248-wide panel.
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        // Slot backgrounds (0-23)
        for (int i = 0; i < 24; i++) {
            // Slot frames are 18x18 and drawn one pixel up and left because a slot's x/y marks its
            // 16x16 item area; this assumes menu slots 0 to 23 are the machine's own grid.
            Slot slot = menu.slots.get(i);
            g.blit(TEX_SLOT, x + slot.x - 1, y + slot.y - 1, 0, 0, 18, 18, 18, 18);
        }

        // Weapon slot (24)
        Slot weaponSlot = menu.slots.get(24);
        g.blit(TEX_SLOT, x + weaponSlot.x - 1, y + weaponSlot.y - 1, 0, 0, 18, 18, 18, 18);

        // Upgrade slots (25 & 26) — visible panel on the right side
        renderUpgradePanel(g, x, y);

        // Energy bar
        renderEnergyBar(g, x + 8, y + 18);

        // Switch (on/off)
        renderSwitch(g, x + SWITCH_X, y + SWITCH_Y);

        // Eject switch
        renderEjectSwitch(g, x + EJECT_X, y + EJECT_Y);

        // Fluid tank
        renderFluidSlot(g, x, y);

        // Source status info
        renderStatus(g, x, y);

        // Weapon label
        g.drawString(font, Component.translatable("gui.analysis_calibration_mod_1785553869.virtual_life_simulator_weapon"),
                x + WEAPON_SLOT_X + 21, y + WEAPON_SLOT_Y + 6, 0xFF555555);

        // Split bar
        int splitY = y + 98;
        // The bar is 14 rows tall and spans the same inset width as the background fill.
        g.blit(TEX_SPLIT, x + 5, splitY, 0, 0, W - 10, 14, 1, 14);

        // Player inventory (9×4)
        int pInvY = y + 103;
        // 162 is nine 18-pixel columns; the texture is drawn at its full size, so no scaling
        // happens.
        g.blit(TEX_PSLOT, x + 7, pInvY, 0, 0, 162, 76, 162, 76);
    }

    private void renderUpgradePanel(GuiGraphics g, int x, int y) {
        // The panel starts 5 pixels above and left of the speed slot hint position, i.e. x + 207,
        // y + 13, and is 28x72 with a 1-pixel black outline painted over the grey fill.
        int px = x + UPGRADE_X - 5, py = y + UPGRADE_SPEED_Y - 5;
        // Panel background
        g.fill(px, py, px + 28, py + 72, 0xFF2A2A2A);
        g.fill(px, py, px + 28, py + 1, 0xFF000000);
        g.fill(px, py + 71, px + 28, py + 72, 0xFF000000);
        g.fill(px, py, px + 1, py + 72, 0xFF000000);
        g.fill(px + 27, py, px + 28, py + 72, 0xFF000000);

        // Slot 25: Speed card
        Slot speed = menu.slots.get(25);
        // Slot 26: Energy card
        Slot energy = menu.slots.get(26);
        g.blit(TEX_SLOT, x + speed.x - 1, y + speed.y - 1, 0, 0, 18, 18, 18, 18);
        g.blit(TEX_SLOT, x + energy.x - 1, y + energy.y - 1, 0, 0, 18, 18, 18, 18);
    }

    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        int barWidth = 14, barHeight = 50;
        // Guards against a zero maximum. Example: 25,000 of 100,000 FE gives fill 0.25 and
        // fillHeight (int) 12.5 = 12 rows rising from the bottom.
        float fill = menu.getMaxEnergy() > 0 ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        int fillHeight = (int) (barHeight * fill);

        g.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF3D3D3D);
        g.fill(barX - 1, barY - 1, barX + barWidth + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + barHeight - 1, barX + barWidth + 1, barY + barHeight + 1, 0xFF000000);
        if (fillHeight > 0) {
            int top = barY + barHeight - fillHeight;
            for (int py = top; py < top + fillHeight; py++) {
                // t is measured from the top of the whole bar, not the top of the fill, so each
                // row keeps its colour as the level changes: row 0 gives r 0x00, g 0xD2, b 0xFF,
                // and the bottom row tends towards r 0x1E, g 0x78, b 0xDC, never exceeding 255 per
                // channel.
                float t = (float)(py - barY) / barHeight;
                int r = (int)(0x00 + 0x1E * t);
                int gg = (int)(0x78 + 0x5A * (1 - t));
                int b = (int)(0xDC + 0x23 * (1 - t));
                g.fill(barX + 1, py, barX + barWidth - 1, py + 1, 0xFF000000 | (r << 16) | (gg << 8) | b);
            }
        }
        // Nine translucent tick lines split the 50-pixel bar into tenths; i = 5 lands at barY +
        // 25.
        for (int i = 1; i < 10; i++) {
            int py = barY + barHeight * i / 10;
            g.fill(barX, py, barX + barWidth, py + 1, 0x66000000);
        }
    }

    private void renderFluidSlot(GuiGraphics g, int x, int y) {
        int fsx = x + FLUID_SLOT_X, fsy = y + FLUID_SLOT_Y;

        // SlotDefault base texture (same style as item slots)
        g.blit(TEX_SLOT, fsx - 1, fsy - 1, 0, 0, 18, 18, 18, 18);

        // Inner fluid area (16×16 region)
        int innerX = fsx, innerY = fsy;
        int innerW = 16, innerH = 16;

        FluidStack fluid = menu.getTankFluid();
        // A null or empty stack counts as 0, so the filled branch is taken only when there is
        // fluid and a positive capacity.
        int amount = (fluid != null && !fluid.isEmpty()) ? fluid.getAmount() : 0;
        int capacity = menu.getTankCapacity();

        if (amount > 0 && capacity > 0) {
            // Space fill gradient
            for (int py = innerY; py < innerY + innerH; py++) {
                float t = (float)(py - innerY) / innerH;
                int r = (int)(0x12 + 0x14 * (1 - t));
                int gg = (int)(0x18 + 0x1E * (1 - t));
                int b = (int)(0x3C + 0x5A * (1 - t));
                g.fill(innerX, py, innerX + innerW, py + 1, 0xFF000000 | (r << 16) | (gg << 8) | b);
            }
            // Mini star sparkles
            int[][] stars = {{3,3}, {9,5}, {13,2}, {5,8}, {11,9}, {7,11}};
            for (int[] s : stars) {
                int px = innerX + s[0], py = innerY + s[1];
                g.fill(px, py, px + 1, py + 1, 0xFFFFFFFF);
            }

            // Mini amount display (small, bottom-left of inner area)
            String mb = amount + "mb";
            // Drawn at 0.4 scale, so a 9-pixel font line shrinks to about 3.6 pixels and, starting
            // at innerH - 3, stays near the bottom edge.
            drawTextScaled(g, mb, fsx + 1, fsy + innerH - 3, 0.4F, 0xFFE8E8E8);
            // Returning skips the empty-tank drawing below.
            return;
        }

        // Empty tank: dark fill
        g.fill(innerX, innerY, innerX + innerW, innerY + innerH, 0xFF10142A);
        // Zero label
        drawTextScaled(g, "0", fsx + 6, fsy + 5, SMALL_TEXT_SCALE, 0xFF3A4A7A);
    }

    private void renderSwitch(GuiGraphics g, int sx, int sy) {
        boolean enabled = menu.isEnabled();
        // Green body with the light knob at the right when on, red body with a grey knob at the
        // left when off; the knob is 6 pixels wide inside the 16x8 track.
        g.fill(sx, sy, sx + SWITCH_W, sy + SWITCH_H, enabled ? 0xFF3F7F3F : 0xFF6B3F3F);
        if (enabled) {
            g.fill(sx + SWITCH_W - 7, sy + 1, sx + SWITCH_W - 1, sy + SWITCH_H - 1, 0xFF8FE88F);
        } else {
            g.fill(sx + 1, sy + 1, sx + 7, sy + SWITCH_H - 1, 0xFFA0A0A0);
        }
        g.drawString(font, Component.translatable("gui.analysis_calibration_mod_1785553869.virtual_life_simulator_switch"),
                sx + SWITCH_W + 4, sy, 0xFF555555);
    }

    private void renderEjectSwitch(GuiGraphics g, int sx, int sy) {
        // Same track-and-knob drawing as renderSwitch, driven by the auto-eject flag.
        boolean on = menu.isAutoEject();
        g.fill(sx, sy, sx + EJECT_W, sy + EJECT_H, on ? 0xFF3F7F3F : 0xFF6B3F3F);
        if (on) {
            g.fill(sx + EJECT_W - 7, sy + 1, sx + EJECT_W - 1, sy + EJECT_H - 1, 0xFF8FE88F);
        } else {
            g.fill(sx + 1, sy + 1, sx + 7, sy + EJECT_H - 1, 0xFFA0A0A0);
        }
        g.drawString(font, Component.translatable("gui.analysis_calibration_mod_1785553869.virtual_life_simulator_eject"),
                sx + EJECT_W + 4, sy, 0xFF555555);
    }

    private void renderStatus(GuiGraphics g, int x, int y) {
        int type = menu.getSourceType();
        // Only codes 1 and 2 have their own display; any other value, including 0, falls to the
        // default message drawn in a reddish colour.
        switch (type) {
            case 1 -> {
                g.drawString(font, Component.translatable(
                        "gui.analysis_calibration_mod_1785553869.virtual_life_simulator_spawner_present"),
                        x + 26, y + STATUS_Y, 0xFF3F6F3F);
                // The mob name is read from the client's copy of the block entity rather than from
                // menu data, so it appears only once that block entity exists on the client.
                String mobName = getClientMobName();
                if (mobName != null) {
                    PoseStack pose = g.pose();
                    pose.pushPose();
                    // Translating before scaling keeps the line's position in unscaled GUI pixels
                    // while the glyphs shrink to 0.6.
                    pose.translate(x + 26, y + MOB_Y, 0);
                    pose.scale(SMALL_TEXT_SCALE, SMALL_TEXT_SCALE, 1.0F);
                    g.drawString(font, Component.translatable(
                            "gui.analysis_calibration_mod_1785553869.virtual_life_simulator_mob",
                            Component.translatable(mobName)), 0, 0, 0xFF404040);
                    pose.popPose();
                }
            }
            case 2 -> {
                g.drawString(font, Component.translatable(
                        "gui.analysis_calibration_mod_1785553869.virtual_life_simulator_carver_present"),
                        x + 26, y + STATUS_Y, 0xFF3F6F3F);
                PoseStack pose = g.pose();
                pose.pushPose();
                pose.translate(x + 26, y + MOB_Y, 0);
                pose.scale(SMALL_TEXT_SCALE, SMALL_TEXT_SCALE, 1.0F);
                g.drawString(font, Component.translatable(
                        "gui.analysis_calibration_mod_1785553869.virtual_life_simulator_carver_selection",
                        menu.getCarverEntityCount(),
                        menu.getCarverCropCount(),
                        menu.getCarverOreCount()), 0, 0, 0xFF404040);
                pose.popPose();
            }
            default -> g.drawString(font, Component.translatable(
                    "gui.analysis_calibration_mod_1785553869.virtual_life_simulator_no_spawner"),
                    x + 26, y + STATUS_Y, 0xFF6F3F3F);
        }
    }

    private String getClientMobName() {
        // Returns null when the client has no player or level yet, when the menu gives no
        // position, or when the block there is a different type; callers then skip the mob line.
        if (minecraft == null || minecraft.player == null || minecraft.level == null) return null;
        BlockPos pos = menu.getMachinePos();
        if (pos == null) return null;
        if (minecraft.level.getBlockEntity(pos) instanceof VirtualLifeSimulatorBlockEntity be) {
            return be.getMobName();
        }
        return null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; the switch and eject boxes do not overlap, so
        // check order does not matter. Returning true stops super from also treating the click as
        // a slot click.
        if (button == 0) {
            if (isHovering(SWITCH_X, SWITCH_Y, SWITCH_W, SWITCH_H, mouseX, mouseY)) {
                // The two booleans select which setting the server should toggle: first the run
                // switch, second auto-eject.
                PacketDistributor.sendToServer(new ServerboundVirtualLifeSimulatorConfigPayload(true, false));
                return true;
            }
            if (isHovering(EJECT_X, EJECT_Y, EJECT_W, EJECT_H, mouseX, mouseY)) {
                PacketDistributor.sendToServer(new ServerboundVirtualLifeSimulatorConfigPayload(false, true));
                return true;
            }
            // Fluid slot click
            if (isHovering(FLUID_SLOT_X, FLUID_SLOT_Y, FLUID_SLOT_SIZE, FLUID_SLOT_SIZE, mouseX, mouseY)) {
                PacketDistributor.sendToServer(new ServerboundVirtualLifeSimulatorFluidClickPayload());
                return true;
            }
        }
        // Clicks outside the three widgets, and all other buttons, go to the normal slot handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render draws the background and slots, renderTooltip adds the hovered item's
        // tooltip, and the custom tooltips follow, so more than one may appear when areas overlap.
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);

        // These literals repeat the energy bar's offset (8, 18) and size (14x50) from renderBg and
        // renderEnergyBar.
        if (isHovering(8, 18, 14, 50, mx, my)) {
            g.renderTooltip(font, Component.literal(String.format("%,d / %,d FE",
                    menu.getEnergy(), menu.getMaxEnergy())), mx, my);
        }

        // The hover box uses the weapon constants while the frame follows slot 24's real position,
        // so both must stay in step.
        if (isHovering(WEAPON_SLOT_X, WEAPON_SLOT_Y, 18, 18, mx, my)) {
            if (menu.slots.get(24).hasItem()) {
                ItemStack weapon = menu.slots.get(24).getItem();
                // Remaining durability is max minus damage, e.g. max 250 and damage 40 gives 210 /
                // 250; an item with no durability shows 0 / 0.
                g.renderComponentTooltip(font, List.of(Component.translatable(
                                "tooltip.analysis_calibration_mod_1785553869.virtual_life_simulator_weapon"),
                        Component.translatable(
                                "tooltip.analysis_calibration_mod_1785553869.virtual_life_simulator_weapon_durability",
                                weapon.getMaxDamage() - weapon.getDamageValue(), weapon.getMaxDamage())), mx, my);
            } else {
                g.renderTooltip(font, Component.translatable(
                                "tooltip.analysis_calibration_mod_1785553869.virtual_life_simulator_weapon_empty"),
                        mx, my);
            }
        }

        if (isHovering(EJECT_X, EJECT_Y, EJECT_W, EJECT_H, mx, my)) {
            g.renderTooltip(font, Component.translatable(
                            "tooltip.analysis_calibration_mod_1785553869.virtual_life_simulator_eject"),
                    mx, my);
        }

        // Fluid tooltip
        if (isHovering(FLUID_SLOT_X, FLUID_SLOT_Y, FLUID_SLOT_SIZE, FLUID_SLOT_SIZE, mx, my)) {
            FluidStack tankFluid = menu.getTankFluid();
            int amount = (tankFluid != null && !tankFluid.isEmpty()) ? tankFluid.getAmount() : 0;
            g.renderTooltip(font, Component.translatable(
                    "gui.analysis_calibration_mod_1785553869.virtual_life_simulator_tank_tip",
                    String.format("%,d / %,d mb", amount, menu.getTankCapacity())), mx, my);
        }

        // Upgrade slot tooltips
        if (isHovering(UPGRADE_X, UPGRADE_SPEED_Y, 18, 18, mx, my)) {
            g.renderTooltip(font, Component.translatable(
                    "gui.analysis_calibration_mod_1785553869.upgrade_speed_hint"), mx, my);
        }
        if (isHovering(UPGRADE_X, UPGRADE_ENERGY_Y, 18, 18, mx, my)) {
            g.renderTooltip(font, Component.translatable(
                    "gui.analysis_calibration_mod_1785553869.upgrade_energy_hint"), mx, my);
        }
    }

    /**
     * Pushing and popping the pose keeps the scale from leaking into later drawing; text lands at
     * the unscaled x/y and only its size shrinks.
     */
    private void drawTextScaled(GuiGraphics g, String text, int x, int y, float scale, int color) {
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1.0F);
        g.drawString(font, text, 0, 0, color);
        pose.popPose();
    }
}
