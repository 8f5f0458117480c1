package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundEnvSimulatorBiomePayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundEnvSimulatorConfigPayload;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Hand-drawn GUI for the environment simulator, one texture per element.
 *
 * <p>Biome selection shows the full Biome registry. The list is read from the
 * LOCAL client registry ({@code level.registryAccess()}), never a hardcoded
 * list, so any biome added by another mod (or a datapack) shows up automatically.
 *
 * <p>The range is changed with paired +N / -N buttons; the OK button confirms
 * the biome selection.
 */
public class EnvironmentSimulatorScreen extends AbstractContainerScreen<EnvironmentSimulatorMenu> {
	private static final String NS = "autoforge_bricks";
	private static ResourceLocation tex(String name) {
		return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
	}

	private static final ResourceLocation TEX_PSLOT = tex("player_slots_9x4");
	private static final ResourceLocation TEX_FILL  = tex("fill_white");
	private static final ResourceLocation TEX_SPLIT = tex("split_bar");
	private static final ResourceLocation TEX_TL = tex("border_corner_tl");
	private static final ResourceLocation TEX_TR = tex("border_corner_tr");
	private static final ResourceLocation TEX_BL = tex("border_corner_bl");
	private static final ResourceLocation TEX_BR = tex("border_corner_br");
	private static final ResourceLocation TEX_ET = tex("border_edge_top");
	private static final ResourceLocation TEX_EB = tex("border_edge_bottom");
	private static final ResourceLocation TEX_EL = tex("border_edge_left");
	private static final ResourceLocation TEX_ER = tex("border_edge_right");

	// Energy bar.
	private static final int ENERGY_X = 8, ENERGY_Y = 18, ENERGY_W = 14, ENERGY_H = 60;
	// Valid Biome box: 230 wide, 6 host rows * 12 px tall.
	private static final int SEARCH_X = 28, SEARCH_Y = 17, SEARCH_W = 230, SEARCH_H = 12;
	/**
	 * BOX_H must equal the 6 visible rows times ROW_H (6 * 12 = 72). The 6 is also hardcoded in
	 * renderBiomeBox and mouseScrolled, so all three must change together.
	 */
	private static final int BOX_X = 28, BOX_Y = 32, BOX_W = 230, BOX_H = 72;
	// OK button, just right of the host box.
	private static final int OK_X = BOX_X + BOX_W + 5, OK_Y = 48, OK_W = 29, OK_H = 22;
	// Range adjustment buttons, spaced evenly.
	private static final int BTN_Y = 112, BTN_W = 46, BTN_H = 14;
	/**
	 * BTN_XS, BTN_DELTAS and BTN_LABELS are parallel arrays and must stay the same length.
	 * Rendering loops over BTN_LABELS and hit-testing over BTN_XS. Buttons are 46 wide on a 52 px
	 * pitch, leaving 6 px gaps.
	 */
	private static final int[] BTN_XS = {28, 80, 132, 184};
	private static final int[] BTN_DELTAS = {1, 10, -1, -10};
	private static final String[] BTN_LABELS = {"+1", "+10", "-1", "-10"};
	// Range readout, between the button row (112-126) and the split bar (140).
	private static final int RANGE_TEXT_Y = 130;
	// Split bar + inventory.
	private static final int SPLIT_Y = 140;
	private static final int INV_X = 69, INV_Y = 154;
	// Enable switch and the teleport switch above it.
	private static final int SWITCH_X = 263, SWITCH_Y = 210, SWITCH_W = 26, SWITCH_H = 14;
	private static final int TELEPORT_X = 263, TELEPORT_Y = 188, TELEPORT_W = 26, TELEPORT_H = 14;
	// Small-text scale, used for the OK and range-adjust button labels.
	private static final float SMALL_TEXT_SCALE = 0.6f;

	// Biome grid geometry (shared by mouse hit-testing and rendering).
	private static final int COLS = 5;
	private static final int ROW_H = 12;

	// id text scale inside a biome cell — small, single line, truncated with "…".
	private static final float BIOME_TEXT_SCALE = 0.55f;

	private List<ResourceLocation> biomeIds = List.of();
	/**
	 * Set to true even when no level is available, so an empty list is never retried for the
	 * lifetime of this screen.
	 */
	private boolean biomeListLoaded = false; // loaded and sorted once, on first use
	private boolean selectionOpen = false;   // the open drop grid over the chrome host box
	private int scrollRow = 0;               // first grid row visible while selectionOpen
	private String tentativeBiome = null;    // highlighted while the grid is open; sent on OK
	/** The biome id last confirmed via OK (or the menu's initial value). Only this
	 * is shown at rest — tentativeBiome is just a preview while the grid is open,
	 * so the rest state must not change until OK is pressed. */
	private String confirmedBiome;
	private EditBox searchBox;
	private boolean searchFocused = false;

	public EnvironmentSimulatorScreen(EnvironmentSimulatorMenu menu, Inventory inv, Component title) {
		super(menu, inv, title);
		// imageWidth and imageHeight must be set before init, because super.init centres leftPos
		// and topPos from them.
		this.imageWidth = 300;
		this.imageHeight = 235;
		this.titleLabelX = 8;
		this.titleLabelY = 6;
		this.inventoryLabelX = 69;
		this.inventoryLabelY = 142;
		// The menu's initial id may be null or empty; both render the "click to select" text.
		this.confirmedBiome = menu.getSelectedBiomeId();
	}

	@Override
	protected void init() {
		super.init();
		searchBox = new EditBox(font, leftPos + SEARCH_X, topPos + SEARCH_Y, SEARCH_W, SEARCH_H,
				Component.translatable("gui.analysis_calibration_mod_1785553869.env_sim_search_hint"));
		searchBox.setMaxLength(64);
		searchBox.setCanLoseFocus(true);
	}

	// ----- biome list -----

	/** The biome grid's current contents: every biome from the local registry,
	 * filtered by the search box (case-insensitive substring on the id). */
	private List<ResourceLocation> currentBiomeList() {
		ensureBiomeListLoaded();
		// searchBox is null until init runs, which is treated as an empty query.
		String query = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase();
		if (query.isEmpty()) return biomeIds;
		List<ResourceLocation> filtered = new ArrayList<>();
		for (ResourceLocation id : biomeIds) {
			// The match runs against the full id, so a query can hit the namespace as well as the
			// path. A new list is built on every call, and render and click handlers call this
			// several times per event.
			if (id.toString().toLowerCase().contains(query)) filtered.add(id);
		}
		return filtered;
	}

	/** Reads every registered biome from the connected world's registry once, the
	 * first time the list is needed. If no level is loaded, the list stays empty
	 * and the grid just renders blank. */
	private void ensureBiomeListLoaded() {
		if (biomeListLoaded) return;
		// The flag is raised before the level checks, so a failed load leaves biomeIds empty
		// rather than retrying on every render and click.
		biomeListLoaded = true;
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.level.registryAccess() == null) return;
		Registry<Biome> registry = mc.level.registryAccess().registry(Registries.BIOME).orElse(null);
		if (registry == null) return;
		List<ResourceLocation> list = new ArrayList<>(registry.keySet());
		// Sorting on the full "namespace:path" string groups entries by namespace first, then by
		// path.
		list.sort(Comparator.comparing(ResourceLocation::toString));
		this.biomeIds = list;
	}

	// ----- chrome -----

	@Override
	protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
		int x = leftPos, y = topPos, W = imageWidth, H = imageHeight;

		// The fill and edge textures are declared 1 texel thick along their stretched axis, so
		// that one texel is spread over the whole length. The 5 px inset matches the corner and
		// border thickness.
		g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);
		g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
		g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
		g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
		g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);
		g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
		g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
		g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
		g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

		// renderEnergyBar uses its own 14 x 60 size, while the hover tooltip uses ENERGY_W and
		// ENERGY_H, so the two pairs must stay equal.
		renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);

		// Valid Biome: chrome host box, closed label OR open grid (never both).
		renderBiomeBox(g, x, y);
		renderOkButton(g, x, y);
		renderRangeButtons(g, x, y);
		renderRangeText(g, x, y);
		renderTeleportSwitch(g, x, y);
		renderSwitch(g, x, y);

		g.blit(TEX_SPLIT, x + 5, y + SPLIT_Y, 0, 0, W - 10, 14, 1, 14);
		g.blit(TEX_PSLOT, x + INV_X - 1, y + INV_Y - 1, 0, 0, 162, 76, 162, 76);
	}

	private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
		int barWidth = 14, barHeight = 60;
		// A max energy of zero yields an empty bar instead of a division by zero.
		float fill = menu.getMaxEnergy() > 0 ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
		// For example, 500 of 1000 FE gives 60 * 0.5 = 30 filled rows, drawn upward from the
		// bottom.
		int fillHeight = (int) (barHeight * fill);
		g.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF3D3D3D);
		g.fill(barX - 1, barY - 1, barX + barWidth + 1, barY + 1, 0xFF000000);
		g.fill(barX - 1, barY + barHeight - 1, barX + barWidth + 1, barY + barHeight + 1, 0xFF000000);
		if (fillHeight > 0) {
			int top = barY + barHeight - fillHeight;
			int bottom = barY + barHeight;
			for (int py = top; py < bottom; py++) {
				// t runs over the full bar height, not just the filled part, so a given row keeps
				// its colour as the level changes. It goes from (0, 210, 255) at the top to (30,
				// 120, 220) at the bottom.
				float t = (float) (py - barY) / barHeight;
				int r = (int) (0 + 30 * t), gr = (int) (120 + 90 * (1 - t)), b = (int) (220 + 35 * (1 - t));
				g.fill(barX + 1, py, barX + barWidth - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | b);
			}
		}
		// The nine tick lines fall at every tenth of the bar: 6, 12, …, 54 px.
		for (int div = 1; div < 10; div++) {
			int py = barY + barHeight * div / 10;
			g.fill(barX, py, barX + barWidth, py + 1, 0x66000000);
		}
	}

	private void renderBiomeBox(GuiGraphics g, int x, int y) {
		int bx = x + BOX_X, by = y + BOX_Y;
		g.fill(bx, by, bx + BOX_W, by + BOX_H, 0xFF2A2A2A);
		g.fill(bx + 1, by + 1, bx + BOX_W - 1, by + BOX_H - 1, 0xFF121212);
		if (!selectionOpen) {
			String text;
			if (confirmedBiome == null || confirmedBiome.isEmpty()) {
				text = Component.translatable("gui.analysis_calibration_mod_1785553869.env_sim_click_to_select").getString();
			} else {
				text = Component.translatable("gui.analysis_calibration_mod_1785553869.env_sim_selected", confirmedBiome).getString();
			}
			// Centered within the box's vertical extent.
			g.drawString(font, text, bx + 6, by + BOX_H / 2 - 4, 0xFFA0A0A0);
			return;
		}
		// Select-grid open: 6 visible rows of COLS columns, one continuous
		// alphabetical flow.
		List<ResourceLocation> list = currentBiomeList();
		int visibleRows = 6;
		// Ceiling division: 63 biomes give 13 rows, so maxScroll is 7.
		int totalRows = (list.size() + COLS - 1) / COLS;
		int maxScroll = Math.max(0, totalRows - visibleRows);
		// Reopening the grid can set scrollRow past the end of a short or filtered list, so it is
		// clamped here on the next frame.
		if (scrollRow > maxScroll) scrollRow = maxScroll;
		// (230 - 6) / 5 = 44 px per cell. The 6 px reserved on the right hold the scrollbar.
		int cellW = (BOX_W - 6) / COLS;
		// The clip stops at the scrollbar strip and the inner border, so cell highlights and text
		// cannot spill over either.
		g.enableScissor(bx + 1, by + 1, bx + BOX_W - 7, by + BOX_H - 1);
		for (int r = 0; r < visibleRows; r++) {
			int index = (scrollRow + r) * COLS;
			int rowY = by + r * ROW_H;
			for (int c = 0; c < COLS; c++) {
				int i = index + c;
				// The last row may be partial.
				if (i >= list.size()) break;
				String id = list.get(i).toString();
				int cellX = bx + c * cellW;
				boolean selected = id.equals(tentativeBiome);
				if (selected) g.fill(cellX + 1, rowY + 1, cellX + cellW, rowY + ROW_H - 1, 0xFF2E5422);
				drawBiomeId(g, id, cellX + 3, rowY + 2, selected ? 0xFFFFFFFF : 0xFFC0C0C0);
			}
		}
		g.disableScissor();
		// 3px scrollbar.
		int barX = bx + BOX_W - 6;
		g.fill(barX, by, barX + 3, by + BOX_H, 0xFF3D3D3D);
		if (maxScroll > 0) {
			int track = BOX_H - 4;
			// The thumb is proportional but at least 6 px. For example, 6 of 13 rows on a 68 px
			// track gives 68 * 6 / 13 = 31 px.
			int thumbH = Math.max(6, track * visibleRows / totalRows);
			int thumbY = by + 2 + (int) ((track - thumbH) * ((float) scrollRow / maxScroll));
			g.fill(barX, thumbY, barX + 3, thumbY + thumbH, 0xFFB8B8B8);
		}
	}

	/** Draws a biome id at {@link #BIOME_TEXT_SCALE}, truncated to fit its cell. */
	private void drawBiomeId(GuiGraphics g, String id, int x, int y, int color) {
		PoseStack pose = g.pose();
		pose.pushPose();
		pose.translate(x, y, 0);
		pose.scale(BIOME_TEXT_SCALE, BIOME_TEXT_SCALE, 1f);
		g.drawString(font, truncateBiomeId(id), 0, 0, color);
		pose.popPose();
	}

	/** Truncates to fit the cell's width, measured at {@link #BIOME_TEXT_SCALE}. */
	private String truncateBiomeId(String id) {
		int cellW = (BOX_W - 6) / COLS;
		// font.width measures unscaled text, so the cell width is divided by the scale: (44 - 6) /
		// 0.55 = 69 units.
		int maxWidth = (int) ((cellW - 6) / BIOME_TEXT_SCALE);
		if (font.width(id) <= maxWidth) return id;
		String ellipsis = "…";
		// Characters are dropped from the end one at a time. If nothing fits, only the ellipsis is
		// returned.
		while (!id.isEmpty() && font.width(id + ellipsis) > maxWidth) {
			id = id.substring(0, id.length() - 1);
		}
		return id + ellipsis;
	}

	/** Bordered button with a centered "OK" label at {@link #SMALL_TEXT_SCALE}. */
	private void renderOkButton(GuiGraphics g, int x, int y) {
		g.fill(x + OK_X, y + OK_Y, x + OK_X + OK_W, y + OK_Y + OK_H, 0xFF2B2B2B);
		g.fill(x + OK_X + 1, y + OK_Y + 1, x + OK_X + OK_W - 1, y + OK_Y + OK_H - 1, 0xFF2F4F2F);
		PoseStack pose = g.pose();
		pose.pushPose();
		// The translate is applied before the scale, so the half-width offset below is in scaled
		// units. The -4 puts the label's vertical middle on the button centre.
		pose.translate(x + OK_X + OK_W / 2f, y + OK_Y + OK_H / 2f, 0);
		pose.scale(SMALL_TEXT_SCALE, SMALL_TEXT_SCALE, 1f);
		g.drawString(font, "OK", -font.width("OK") / 2, -4, 0xFFFFFFFF);
		pose.popPose();
	}

	private void renderRangeButtons(GuiGraphics g, int x, int y) {
		for (int i = 0; i < BTN_LABELS.length; i++) {
			int bx = x + BTN_XS[i], by = y + BTN_Y;
			boolean plus = BTN_DELTAS[i] > 0;
			g.fill(bx, by, bx + BTN_W, by + BTN_H, 0xFF2B2B2B);
			g.fill(bx + 1, by + 1, bx + BTN_W - 1, by + BTN_H - 1, plus ? 0xFF2F4F2F : 0xFF4F2F2F);
			PoseStack pose = g.pose();
			pose.pushPose();
			pose.translate(bx + BTN_W / 2f, by + BTN_H / 2f, 0);
			pose.scale(SMALL_TEXT_SCALE, SMALL_TEXT_SCALE, 1f);
			g.drawString(font, BTN_LABELS[i], -font.width(BTN_LABELS[i]) / 2, -4, 0xFFE0E0E0, true);
			pose.popPose();
		}
	}

	private void renderRangeText(GuiGraphics g, int x, int y) {
		g.drawString(font, Component.translatable("gui.analysis_calibration_mod_1785553869.env_sim_range", menu.getRangeRadius()),
				x + BOX_X, y + RANGE_TEXT_Y, 0xFF404040);
	}

	private void renderSwitch(GuiGraphics g, int x, int y) {
		boolean on = menu.isEnabled();
		int sx = x + SWITCH_X, sy = y + SWITCH_Y;
		g.fill(sx, sy, sx + SWITCH_W, sy + SWITCH_H, on ? 0xFF3F7F3F : 0xFF6B3F3F);
		if (on) {
			g.fill(sx + SWITCH_W - 7, sy + 1, sx + SWITCH_W - 1, sy + SWITCH_H - 1, 0xFF8FE88F);
		} else {
			g.fill(sx + 1, sy + 1, sx + 7, sy + SWITCH_H - 1, 0xFFA0A0A0);
		}
		Component label = Component.translatable("gui.analysis_calibration_mod_1785553869.env_sim_switch");
		g.drawString(font, label, sx - 31, sy, 0xFF555555);
	}

	/** Whether automatic-teleport-to-block is ALSO on. Drawn the same way as the
	 * main switch, but only shown as on while BOTH are on; with the main switch
	 * off, this one renders dark gray. */
	private void renderTeleportSwitch(GuiGraphics g, int x, int y) {
		boolean mainOn = menu.isEnabled();
		boolean on = mainOn && menu.isTeleportBlockSwitch();
		int sx = x + TELEPORT_X, sy = y + TELEPORT_Y;
		int fillColor = !mainOn ? 0xFF3D3D3D : (on ? 0xFF3F7F3F : 0xFF6B3F3F);
		g.fill(sx, sy, sx + TELEPORT_W, sy + TELEPORT_H, fillColor);
		if (on) {
			g.fill(sx + TELEPORT_W - 7, sy + 1, sx + TELEPORT_W - 1, sy + TELEPORT_H - 1, 0xFF8FE88F);
		} else {
			g.fill(sx + 1, sy + 1, sx + 7, sy + TELEPORT_H - 1, mainOn ? 0xFFA0A0A0 : 0xFF555555);
		}
		// Caption right-aligned to end just left of the switch, drawn at half scale.
		PoseStack pose = g.pose();
		pose.pushPose();
		// After the half scale, the -width - 5 offset ends the caption 4 + 2.5 px left of the
		// switch.
		pose.translate(sx - 4, sy + TELEPORT_H / 2f, 0);
		pose.scale(0.5f, 0.5f, 1f);
		Component label = Component.translatable("gui.analysis_calibration_mod_1785553869.env_sim_teleport_switch");
		g.drawString(font, label, -font.width(label) - 5, -4, mainOn ? 0xFF909090 : 0xFF555555, true);
		pose.popPose();
	}

	// ----- input -----

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Only left clicks are handled here. Every other button goes straight to the container
		// handling.
		if (button == 0) {
			double localX = mouseX - leftPos;
			double localY = mouseY - topPos;
			// The search field itself: focus only, no selection-open change.
			if (localX >= SEARCH_X && localX < SEARCH_X + SEARCH_W
					&& localY >= SEARCH_Y && localY < SEARCH_Y + SEARCH_H) {
				searchFocused = true;
				return true;
			}
			// Any left click outside the search field drops its focus.
			searchFocused = false;
			if (localX >= OK_X && localX < OK_X + OK_W && localY >= OK_Y && localY < OK_Y + OK_H) {
				confirmSelection();
				return true;
			}
			int delta = deltaFromMouse(localX, localY);
			if (delta != 0) {
				// Range buttons send their delta with both flags false. The switches below send
				// delta 0 with exactly one flag set.
				PacketDistributor.sendToServer(new ServerboundEnvSimulatorConfigPayload(delta, false, false));
				return true;
			}
			if (localX >= TELEPORT_X && localX < TELEPORT_X + TELEPORT_W && localY >= TELEPORT_Y && localY < TELEPORT_Y + TELEPORT_H) {
				// Ignored while the main switch is off.
				if (menu.isEnabled()) {
					PacketDistributor.sendToServer(new ServerboundEnvSimulatorConfigPayload(0, false, true));
				}
				return true;
			}
			if (localX >= SWITCH_X && localX < SWITCH_X + SWITCH_W && localY >= SWITCH_Y && localY < SWITCH_Y + SWITCH_H) {
				PacketDistributor.sendToServer(new ServerboundEnvSimulatorConfigPayload(0, true, false));
				return true;
			}
			if (localX >= BOX_X && localX < BOX_X + BOX_W && localY >= BOX_Y && localY < BOX_Y + BOX_H) {
				if (selectionOpen) {
					int cell = cellFromMouse(localX, localY);
					// cellFromMouse returns -1 for empty cells and for the scrollbar strip, so
					// clicking either closes the grid.
					if (cell >= 0 && cell < currentBiomeList().size()) {
						// This is only a preview; nothing is sent until OK.
						tentativeBiome = currentBiomeList().get(cell).toString();
					} else {
						selectionOpen = false; // clicked an empty part of the box: close without selecting
						// Closing this way discards the preview and leaves confirmedBiome
						// unchanged.
						tentativeBiome = null;
					}
				} else {
					selectionOpen = true;
					// Seed the preview highlight from the confirmed id and scroll its
					// row into view, so reopening shows the current selection in place.
					tentativeBiome = confirmedBiome;
					if (confirmedBiome != null && !confirmedBiome.isEmpty()) {
						// The search is made in the filtered list. If the current biome is
						// filtered out, scrollRow keeps its old value.
						int idx = indexOfBiome(confirmedBiome);
						if (idx >= 0) scrollRow = idx / COLS;
					}
				}
				return true;
			}
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		if (searchFocused && searchBox != null && searchBox.charTyped(codePoint, modifiers)) {
			scrollRow = 0; // query changed — keep the filtered grid's top visible
			return true;
		}
		return super.charTyped(codePoint, modifiers);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (searchFocused) {
			// While typing, the inventory key would otherwise reach super and close the screen.
			if (minecraft != null && minecraft.options.keyInventory.isActiveAndMatches(InputConstants.getKey(keyCode, scanCode))) {
				return true; // swallow the inventory key so typing doesn't close the screen
			}
			if (searchBox != null && searchBox.keyPressed(keyCode, scanCode, modifiers)) {
				scrollRow = 0; // query changed — keep the filtered grid's top visible
				return true;
			}
			// Other keys except escape are swallowed while typing, so hotbar and drop keys don't
			// act on the hovered slot.
			if (keyCode != InputConstants.KEY_ESCAPE) {
				return true;
			}
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
		if (selectionOpen) {
			// Wheel scroll belongs to the open grid only while the cursor is inside the box.
			double localX = mouseX - leftPos;
			double localY = mouseY - topPos;
			if (localX >= BOX_X && localX < BOX_X + BOX_W && localY >= BOX_Y && localY < BOX_Y + BOX_H) {
				List<ResourceLocation> list = currentBiomeList();
				int visibleRows = 6;
				int totalRows = (list.size() + COLS - 1) / COLS;
				int maxScroll = Math.max(0, totalRows - visibleRows);
				// Positive dy (wheel up) moves toward row 0. Deltas smaller than 1 truncate to no
				// movement.
				scrollRow = Math.max(0, Math.min(maxScroll, scrollRow - (int) dy));
				return true;
			}
		}
		return super.mouseScrolled(mouseX, mouseY, dx, dy);
	}

	// ----- selection helpers -----

	/** Sends the tentative biome, if any, and closes the grid. */
	private void confirmSelection() {
		// OK with nothing highlighted only closes the grid.
		if (tentativeBiome != null && !tentativeBiome.isEmpty()) {
			PacketDistributor.sendToServer(new ServerboundEnvSimulatorBiomePayload(tentativeBiome));
			// The resting label changes at once, without waiting for any reply.
			confirmedBiome = tentativeBiome;
		}
		selectionOpen = false;
	}

	/** Which +N/-N button (if any) the cursor is over. */
	private int deltaFromMouse(double localX, double localY) {
		if (localY < BTN_Y || localY >= BTN_Y + BTN_H) return 0;
		for (int i = 0; i < BTN_XS.length; i++) {
			if (localX >= BTN_XS[i] && localX < BTN_XS[i] + BTN_W) return BTN_DELTAS[i];
		}
		return 0;
	}

	/** Absolute index into the current biome list of the cell under the cursor, or -1. */
	private int cellFromMouse(double localX, double localY) {
		List<ResourceLocation> list = currentBiomeList();
		int cellW = (BOX_W - 6) / COLS;
		// The right 8 px hold the scrollbar and its margin and are not clickable.
		if (localX < BOX_X || localX >= BOX_X + BOX_W - 8) return -1;
		if (localY < BOX_Y || localY >= BOX_Y + BOX_H) return -1;
		int col = (int) ((localX - BOX_X) / cellW);
		// 5 * 44 = 220, so x offsets 220 and 221 lie past the last column.
		if (col >= COLS) return -1; // right of the last column
		int row = (int) ((localY - BOX_Y) / ROW_H);
		int index = (scrollRow + row) * COLS + col;
		// Indexes past the end of a partial last row count as no cell.
		return index >= 0 && index < list.size() ? index : -1;
	}

	/** Index of {@code id} in the current (filtered) list, or -1 — a filtered-out
	 * current biome simply has no visible highlight. */
	private int indexOfBiome(String id) {
		List<ResourceLocation> list = currentBiomeList();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).toString().equals(id)) return i;
		}
		return -1;
	}

	@Override
	public void render(GuiGraphics g, int mx, int my, float pt) {
		super.render(g, mx, my, pt);
		renderTooltip(g, mx, my);
		// searchBox is never added as a widget in this class, so its focus, drawing and input are
		// all driven by hand. Its focus is reapplied from searchFocused every frame.
		if (searchBox != null) {
			searchBox.setFocused(searchFocused);
			searchBox.render(g, mx, my, pt);
		}
		// isHovering takes positions relative to leftPos and topPos, which is why the raw layout
		// constants are passed.
		if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mx, my)) {
			g.renderTooltip(font, Component.literal(String.format("%,d / %,d FE",
					menu.getEnergy(), menu.getMaxEnergy())), mx, my);
		}
		if (selectionOpen) {
			int cell = cellFromMouse(mx - leftPos, my - topPos);
			if (cell >= 0 && cell < currentBiomeList().size()) {
				g.renderTooltip(font, Component.literal(currentBiomeList().get(cell).toString()), mx, my);
			}
		}
	}
}
