/*
 * Client-side screen for the etcher container that draws everything from the synced menu state and
 * sends every player input to the server as a numbered action payload. renderBg draws the bordered
 * panel, then hands off to the energy bar, the 10×20 grid (read as a flat byte array from the
 * menu) and the control buttons. The grid and the energy value are never changed here; they only
 * change when new menu data arrives. Mouse clicks and key presses are mapped to action codes for
 * ServerboundCausalityEtcherActionPayload. Only the shape and level selection live locally, and
 * they reach the server only through action 7.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CausalityEtcherBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundCausalityEtcherActionPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 因果蚀刻器界面。
 * <p>
 * 整体布局：
 * <ul>
 *   <li>左侧能量条用纯色填充（蓝→青渐变），不使用纹理</li>
 *   <li>中部 10×20 网格用纯色填充（砖块颜色 / 深灰），不使用纹理</li>
 *   <li>右侧控制面板：开始/暂停按钮、形状选择、等级选择、定向开关、碎片库存、重置按钮</li>
 * </ul>
 */
public class CausalityEtcherScreen extends AbstractContainerScreen<CausalityEtcherMenu> {

	private static final String NS = "autoforge_bricks";

	/**
	 * Builds a path of the form textures/gui/<name>.png under the NS namespace, so each constant
	 * below names one PNG file.
	 */
	private static ResourceLocation tex(String name) {
		return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
	}

	private static final ResourceLocation TEX_FILL = tex("fill_white");
	private static final ResourceLocation TEX_TL = tex("border_corner_tl");
	private static final ResourceLocation TEX_TR = tex("border_corner_tr");
	private static final ResourceLocation TEX_BL = tex("border_corner_bl");
	private static final ResourceLocation TEX_BR = tex("border_corner_br");
	private static final ResourceLocation TEX_ET = tex("border_edge_top");
	private static final ResourceLocation TEX_EB = tex("border_edge_bottom");
	private static final ResourceLocation TEX_EL = tex("border_edge_left");
	private static final ResourceLocation TEX_ER = tex("border_edge_right");

	// ================================================================
	//  布局常量
	// ================================================================

	/** 能量条区域 */
	private static final int ENERGY_X = 8;
	private static final int ENERGY_Y = 18;
	private static final int ENERGY_W = 14;
	/**
	 * 160 px is 20 rows of CELL = 8 px, so the energy bar is exactly as tall as the grid beside
	 * it.
	 */
	private static final int ENERGY_H = 160;

	/** 游戏网格区域 */
	private static final int GRID_X = 26;
	/**
	 * The grid is 10 × 8 = 80 px wide and spans x 26..106, which leaves the control column at
	 * CTRL_X = 118 clear.
	 */
	private static final int GRID_Y = 18;
	private static final int CELL = 8;     // 每个方块 8 像素

	/** 控制面板区域 */
	private static final int CTRL_X = 118;
	/**
	 * renderControls draws these rectangles and mouseClicked hit-tests them, so moving a button
	 * means editing only its constants. The vertical ranges (16–30, 40–52, 60–72, 80–92, 104–116,
	 * 120–132) do not overlap.
	 */
	private static final int START_X = CTRL_X;
	private static final int START_Y = 16;
	private static final int START_W = 50;
	private static final int START_H = 14;

	private static final int SHAPE_X = CTRL_X;
	private static final int SHAPE_Y = 40;
	private static final int SHAPE_W = 50;
	private static final int SHAPE_H = 12;

	private static final int LEVEL_X = CTRL_X;
	private static final int LEVEL_Y = 60;
	private static final int LEVEL_W = 50;
	private static final int LEVEL_H = 12;

	private static final int TARGET_X = CTRL_X;
	private static final int TARGET_Y = 80;
	private static final int TARGET_W = 50;
	private static final int TARGET_H = 12;

	private static final int INV_X = CTRL_X;
	private static final int INV_Y = 104;
	private static final int INV_W = 50;
	private static final int INV_H = 12;

	private static final int RESET_X = CTRL_X;
	private static final int RESET_Y = 120;
	private static final int RESET_W = 50;
	private static final int RESET_H = 12;

	// ================================================================
	//  形状/等级选择
	// ================================================================
	private int selShape = 0;
	/**
	 * Both selections start at 0 each time the screen opens and do not read back what the server
	 * holds. They are sent through sendTarget or toggleTarget.
	 */
	private int selLevel = 0;

	// ================================================================
	//  方块颜色
	// ================================================================
	private static final int[] SHAPE_COLORS = {
			0xFF5BC0EB, 0xFFF5D020, 0xFFA55EEA, 0xFF3DDC97,
			0xFFE6485F, 0xFF4D9DE0, 0xFFF18F01,
	};

	/**
	 * leftPos and topPos are centred by the base class from imageWidth and imageHeight, which
	 * gives a 176 × 188 panel here.
	 */
	public CausalityEtcherScreen(CausalityEtcherMenu menu, Inventory inv, Component title) {
		super(menu, inv, title);
		this.imageWidth = 176;
		this.imageHeight = 188;
		this.titleLabelX = 8;
		this.titleLabelY = 6;
		this.inventoryLabelX = 8;
		this.inventoryLabelY = 162;
	}

	// ================================================================
	//  背景渲染
	// ================================================================

	@Override
	protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
		// The drawing order matters: background first, then the bar, the grid and the controls on
		// top of it.
		int x = this.leftPos, y = this.topPos;
		int W = this.imageWidth, H = this.imageHeight;

		// ---- 面板背景 + 边框 ----
		g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);
		// Nine-slice border: the 1×1 fill texture is stretched over the interior (166 × 178 at
		// this size), the 5×5 corners are drawn as they are, and the 1-pixel edge strips are
		// stretched along each side.
		g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
		g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
		g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
		g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);
		g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
		g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
		g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
		g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

		// ================================================================
		//  左侧：能量条（纯色渐变）
		// ================================================================
		renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);

		// ================================================================
		//  中部：10×20 网格（纯色填充）
		// ================================================================
		renderGrid(g, x + GRID_X, y + GRID_Y);

		// ================================================================
		//  右侧：控制面板
		// ================================================================
		renderControls(g, x, y);
	}

	/** 能量条渲染（纯色渐变：蓝→青） */
	private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
		int h = ENERGY_H;
		// A max of 0 or less gives an empty bar instead of a division by zero. For example, 500 /
		// 1000 gives 0.5, which becomes 80 filled rows.
		float fill = (menu.getMaxEnergy() > 0) ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
		int fillHeight = (int) (h * fill);

		// 背景槽
		g.fill(barX, barY, barX + ENERGY_W, barY + h, 0xFF3D3D3D);
		// Only the top and bottom get 2-pixel black lines that straddle the groove edge. The sides
		// have no outline.
		g.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
		g.fill(barX - 1, barY + h - 1, barX + ENERGY_W + 1, barY + h + 1, 0xFF000000);

		// 填充条（从底部到顶部渐变：蓝→青）
		if (fillHeight > 0) {
			// Rows fill upward from the bottom. Each row's colour depends on its absolute height,
			// not on the fill amount, so a partial fill shows only the lower, bluer part of a
			// fixed gradient.
			int top = barY + h - fillHeight;
			for (int row = 0; row < fillHeight; row++) {
				int py = top + row;
				// t is 0 at the bar top and close to 1 at the bottom. The top row comes out as (0,
				// 210, 255) and the bottom row as about (30, 120, 220).
				float t = (float) (py - barY) / h;
				int r = (int) (0 + 30 * t);
				int gr = (int) (120 + 90 * (1f - t));
				int bl = (int) (220 + 35 * (1f - t));
				g.fill(barX + 1, py, barX + ENERGY_W - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | bl);
			}
		}

		// 刻度
		for (int div = 1; div < 10; div++) {
			// With h = 160 the nine ticks fall every 16 px, at 16, 32 and so on up to 144. The
			// 0x66 alpha darkens the fill instead of hiding it.
			int py = barY + h * div / 10;
			g.fill(barX, py, barX + ENERGY_W, py + 1, 0x66000000);
		}
	}

	/** 网格渲染（砖块颜色填充，空格用深灰） */
	private void renderGrid(GuiGraphics g, int gx, int gy) {
		// The array is read row-major with a stride of 10, so it must hold at least 200 bytes. Row
		// yy = 0 is drawn at the top.
		byte[] grid = menu.getGrid();
		for (int yy = 0; yy < 20; yy++) {
			for (int xx = 0; xx < 10; xx++) {
				// Masking with 0xFF reads the byte as 0..255, so values above 127 do not become
				// negative indexes.
				int v = grid[yy * 10 + xx] & 0xFF;
				int px = gx + xx * CELL;
				int py = gy + yy * CELL;
				if (v == 0) {
					g.fill(px, py, px + CELL, py + CELL, 0xFF202020); // 深灰
				} else {
					// A value of 0 means empty. Any other value wraps onto the seven colours: 1
					// and 8 both give 0xFF5BC0EB, and 7 gives the last colour.
					int color = SHAPE_COLORS[(v - 1) % SHAPE_COLORS.length];
					g.fill(px, py, px + CELL, py + CELL, 0xFF000000 | color);
					// 内部提亮
					g.fill(px + 1, py + 1, px + CELL - 1, py + CELL - 1, 0xFF000000 | lighten(color));
				}
			}
		}
	}

	/**
	 * Adds 40 to each channel and clamps at 255, and drops alpha, which the caller ORs back in.
	 * For example, 0x5BC0EB becomes 0x83E8FF, with blue clamped from 275 to 255.
	 */
	private static int lighten(int color) {
		int r = Math.min(255, ((color >> 16) & 0xFF) + 40);
		int gg = Math.min(255, ((color >> 8) & 0xFF) + 40);
		int b = Math.min(255, (color & 0xFF) + 40);
		return (r << 16) | (gg << 8) | b;
	}

	/** 右侧控制面板 */
	private void renderControls(GuiGraphics g, int x, int y) {
		boolean running = menu.isRunning();
		boolean paused = menu.isPaused();
		boolean over = menu.isGameOver();
		// A finished game always shows 开始. While running, the label shows the action a click would
		// take: 暂停 when active and 继续 when paused. The green background appears only when the game
		// is actively running.
		String startLabel = over ? "开始" : (running ? (paused ? "继续" : "暂停") : "开始");
		drawButton(g, x + START_X, y + START_Y, START_W, START_H, startLabel,
				running && !paused && !over ? 0xFF2E8B57 : 0xFF3A3A3A);

		// 形状
		g.drawString(font, "形状:", x + SHAPE_X, y + SHAPE_Y - 10, 0xFFFFFF);
		drawButton(g, x + SHAPE_X, y + SHAPE_Y, SHAPE_W, SHAPE_H, shapeName(selShape), 0xFF3A3A3A);

		// 等级
		g.drawString(font, "等级:", x + LEVEL_X, y + LEVEL_Y - 10, 0xFFFFFF);
		drawButton(g, x + LEVEL_X, y + LEVEL_Y, LEVEL_W, LEVEL_H, levelName(selLevel), 0xFF3A3A3A);

		// 定向
		boolean te = menu.isTargetEnabled();
		drawButton(g, x + TARGET_X, y + TARGET_Y, TARGET_W, TARGET_H,
				te ? "定向:开" : "定向:关", te ? 0xFF2E8B57 : 0xFF3A3A3A);
		// This percentage is display-only. It is worked out from targetProb and is not sent
		// anywhere.
		String prob = "概率:" + targetProb() + "%";
		g.drawString(font, prob, x + LEVEL_X + 2, y + TARGET_Y + TARGET_H + 2, 0xFFFFFF);

		// 碎片库存提示
		drawButton(g, x + INV_X, y + INV_Y, INV_W, INV_H, "碎片库存", 0xFF3A3A3A);

		// 重置
		drawButton(g, x + RESET_X, y + RESET_Y, RESET_W, RESET_H, "重置", 0xFF8B0000);
	}

	private String shapeName(int s) {
		// The extra value SHAPE_COUNT, which selShape reaches in its cycle, shows as 随机. Indexes
		// 0–5 map to letters, and any other value below SHAPE_COUNT shows as L.
		if (s >= CausalityEtcherBlockEntity.SHAPE_COUNT) return "随机";
		return switch (s) {
			case 0 -> "I"; case 1 -> "O"; case 2 -> "T"; case 3 -> "S";
			case 4 -> "Z"; case 5 -> "J"; default -> "L";
		};
	}

	private String levelName(int l) {
		return switch (l) {
			case 0 -> "普通"; case 1 -> "进阶"; default -> "终极";
		};
	}

	private int targetProb() {
		// When targeting is on, the level comes from the menu, not from selLevel. The table then
		// halves: level 0 gives 60 when off and 30 when on, and level 2 or higher gives 10 when
		// off and 5 when on.
		int l = menu.isTargetEnabled() ? menu.getTargetLevel() : selLevel;
		return menu.isTargetEnabled()
				? (l == 0 ? 30 : l == 1 ? 15 : 5)
				: (l == 0 ? 60 : l == 1 ? 30 : 10);
	}

	/**
	 * Fills the background, draws a 1-pixel green frame on all four sides, and places white text 4
	 * px right and 3 px down.
	 */
	private void drawButton(GuiGraphics g, int bx, int by, int w, int h, String label, int bg) {
		g.fill(bx, by, bx + w, by + h, bg);
		g.fill(bx, by, bx + w, by + 1, 0xFF3BFF3B);
		g.fill(bx, by + h - 1, bx + w, by + h, 0xFF3BFF3B);
		g.fill(bx, by, bx + 1, by + h, 0xFF3BFF3B);
		g.fill(bx + w - 1, by, bx + w, by + h, 0xFF3BFF3B);
		g.drawString(font, label, bx + 4, by + 3, 0xFFFFFF);
	}

	@Override
	protected void renderLabels(GuiGraphics g, int mx, int my) {
		super.renderLabels(g, mx, my);
	}

	// ================================================================
	//  鼠标交互
	// ================================================================

	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		// Converts screen coordinates to panel-relative ones so they can be compared with the
		// layout constants.
		double lx = mx - this.leftPos, ly = my - this.topPos;
		if (button == 0) {
			if (in(lx, ly, START_X, START_Y, START_W, START_H)) {
				// Sends action 1 while a live game is running and 0 otherwise, the same condition
				// that chooses the label.
				int action = (menu.isRunning() && !menu.isGameOver()) ? 1 : 0;
				PacketDistributor.sendToServer(new ServerboundCausalityEtcherActionPayload(action, 0, 0, 0));
				return true;
			}
			if (in(lx, ly, SHAPE_X, SHAPE_Y, SHAPE_W, SHAPE_H)) {
				// Cycles through 0..SHAPE_COUNT inclusive. The final step is the random entry,
				// after which it wraps to 0.
				selShape = (selShape + 1) % (CausalityEtcherBlockEntity.SHAPE_COUNT + 1);
				sendTarget();
				return true;
			}
			if (in(lx, ly, LEVEL_X, LEVEL_Y, LEVEL_W, LEVEL_H)) {
				selLevel = (selLevel + 1) % 3;
				sendTarget();
				return true;
			}
			// Only left clicks (button 0) reach these checks. The tests run in order and stop at
			// the first hit.
			if (in(lx, ly, TARGET_X, TARGET_Y, TARGET_W, TARGET_H)) {
				toggleTarget();
				return true;
			}
			if (in(lx, ly, INV_X, INV_Y, INV_W, INV_H)) {
				PacketDistributor.sendToServer(new ServerboundCausalityEtcherActionPayload(8, 0, 0, 0));
				return true;
			}
			if (in(lx, ly, RESET_X, RESET_Y, RESET_W, RESET_H)) {
				PacketDistributor.sendToServer(new ServerboundCausalityEtcherActionPayload(11, 0, 0, 0));
				return true;
			}
		}
		// Clicks outside every button, or with other mouse buttons, go to the base class so the
		// container's slot handling still works.
		return super.mouseClicked(mx, my, button);
	}

	/**
	 * Action 7 carries the current enabled flag, the level and the shape, so a selection change is
	 * sent without switching targeting on or off.
	 */
	private void sendTarget() {
		boolean te = menu.isTargetEnabled();
		PacketDistributor.sendToServer(new ServerboundCausalityEtcherActionPayload(7, te ? 1 : 0, selLevel, selShape));
	}

	private void toggleTarget() {
		boolean te = menu.isTargetEnabled();
		// Same payload as sendTarget, but with the flag inverted from what the menu currently
		// reports.
		PacketDistributor.sendToServer(new ServerboundCausalityEtcherActionPayload(7, te ? 0 : 1, selLevel, selShape));
	}

	private static boolean in(double lx, double ly, int x, int y, int w, int h) {
		// The rectangle includes its left and top edges and excludes its right and bottom edges.
		return lx >= x && lx < x + w && ly >= y && ly < y + h;
	}

	// ================================================================
	//  键盘交互
	// ================================================================

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// GLFW codes: A or Left sends 2, and D or Right sends 3. These keys are consumed, so they
		// never reach the base class handler.
		if (keyCode == 65 || keyCode == 263) {
			PacketDistributor.sendToServer(new ServerboundCausalityEtcherActionPayload(2, 0, 0, 0));
			return true;
		}
		if (keyCode == 68 || keyCode == 262) {
			PacketDistributor.sendToServer(new ServerboundCausalityEtcherActionPayload(3, 0, 0, 0));
			return true;
		}
		if (keyCode == 32) {
			PacketDistributor.sendToServer(new ServerboundCausalityEtcherActionPayload(4, 0, 0, 0));
			return true;
		}
		// S or Down sends 5 when pressed. keyReleased sends 6 for the same keys, so the server
		// gets a press/release pair.
		if (keyCode == 83 || keyCode == 264) {
			PacketDistributor.sendToServer(new ServerboundCausalityEtcherActionPayload(5, 0, 0, 0));
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 83 || keyCode == 264) {
			PacketDistributor.sendToServer(new ServerboundCausalityEtcherActionPayload(6, 0, 0, 0));
			return true;
		}
		return super.keyReleased(keyCode, scanCode, modifiers);
	}

	@Override
	public void render(GuiGraphics g, int mx, int my, float pt) {
		// The item tooltip is drawn after the container so it appears above the grid and the
		// buttons.
		super.render(g, mx, my, pt);
		this.renderTooltip(g, mx, my);
	}
}
