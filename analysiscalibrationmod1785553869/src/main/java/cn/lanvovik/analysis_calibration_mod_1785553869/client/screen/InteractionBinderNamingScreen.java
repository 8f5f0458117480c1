/*
 * Centred 156 by 64 panel where the player types a name for a block target and confirms it.
 * Dimension, position and face are fixed at construction. init builds a borderless text field of
 * up to 32 characters and a confirm button that starts inactive; the field's responder turns the
 * button on only while the trimmed text is non-empty. Confirming sends the trimmed name with the
 * target to the server and closes the screen. renderBackground draws the bordered panel, title and
 * input backdrop under the widgets, from the same centred origin that init computes.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundBindBlockPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 交互绑定器 | 方块命名输入 Screen。
 * <p>仅输入框 + 确定按钮；确定后把名称与目标方块（维度、坐标、面）以 C2S 发给服务端。</p>
 */
public class InteractionBinderNamingScreen extends Screen {

    /**
     * Texture paths resolve under this namespace, which differs from the id used in the
     * translation keys.
     */
    private static final String NS = "autoforge_bricks";

    /**
     * 构造 GUI 贴图资源路径。
     * @param name 不含 .png（如 "fill_white"）
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_FILL   = tex("fill_white");
    private static final ResourceLocation TEX_TL     = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR     = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL     = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR     = tex("border_corner_br");
    private static final ResourceLocation TEX_ET     = tex("border_edge_top");
    private static final ResourceLocation TEX_EB     = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL     = tex("border_edge_left");
    private static final ResourceLocation TEX_ER     = tex("border_edge_right");
    private static final ResourceLocation TEX_SEARCH = tex("search_box");

    private static final int PANEL_W = 156;
    private static final int PANEL_H = 64;

    private final ResourceLocation dimension;
    private final BlockPos pos;
    private final Direction face;

    private EditBox nameField;
    private Button confirmButton;

    public InteractionBinderNamingScreen(ResourceLocation dimension, BlockPos pos, Direction face) {
        super(Component.translatable("screen.analysis_calibration_mod_1785553869.interaction_binder_naming"));
        this.dimension = dimension;
        // Stored as an immutable copy, so later changes to a mutable BlockPos that was passed in
        // cannot alter the target sent on confirm.
        this.pos = pos.immutable();
        this.face = face;
    }

    @Override
    protected void init() {
        // Same centring as renderBackground; for example, a 320 by 240 screen gives x = 82 and y =
        // 88, which places the field at (92, 114).
        int x = (this.width - PANEL_W) / 2;
        int y = (this.height - PANEL_H) / 2;
        // 名称输入框（无边框，底图由 renderBackground 绘制）
        nameField = new EditBox(this.font, x + 10, y + 26, 92, 12,
                Component.translatable("screen.analysis_calibration_mod_1785553869.interaction_binder_name"));
        nameField.setMaxLength(32);
        nameField.setBordered(false);
        nameField.setResponder(s -> {
            // confirmButton is assigned after this responder is set, so the null check covers any
            // call made before then; whitespace-only text leaves the button inactive.
            if (confirmButton != null) {
                confirmButton.active = !s.trim().isEmpty();
            }
        });
        addRenderableWidget(nameField);
        setInitialFocus(nameField);

        confirmButton = Button.builder(
                Component.translatable("screen.analysis_calibration_mod_1785553869.interaction_binder_ok"),
                b -> confirm())
                .bounds(x + 108, y + 22, 38, 20).build();
        // Starts inactive because the field starts empty; the responder turns it on once non-blank
        // text is typed.
        confirmButton.active = false;
        addRenderableWidget(confirmButton);
    }

    private void confirm() {
        String name = nameField.getValue().trim();
        // Checks for a blank name again, on the trimmed value, without relying on the button
        // state.
        if (name.isEmpty()) return;
        PacketDistributor.sendToServer(new ServerboundBindBlockPayload(name, dimension, pos, face));
        onClose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int x = (this.width - PANEL_W) / 2;
        int y = (this.height - PANEL_H) / 2;
        // ── 边框 9-slice 包裹填充底 ──────────────────────────────
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, PANEL_W - 10, PANEL_H - 10, 1, 1);
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + PANEL_W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + PANEL_H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + PANEL_W - 5, y + PANEL_H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0, 0, PANEL_W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + PANEL_H - 5, 0, 0, PANEL_W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, PANEL_H - 10, 5, 1);
        g.blit(TEX_ER, x + PANEL_W - 5, y + 5, 0, 0, 5, PANEL_H - 10, 5, 1);

        g.drawString(this.font, Component.translatable("screen.analysis_calibration_mod_1785553869.interaction_binder_naming"), x + 10, y + 8, 0xFFFFFF);
        // 无边框 EditBox 透出此底，让用户识别"输入区"。
        g.blit(TEX_SEARCH, x + 8, y + 26, 0, 0, 90, 12, 90, 12);
    }

}
