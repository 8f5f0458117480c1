/*
 * Draws a fixed 160x32 toast with its own panel, border and two text lines, and keeps it shown for
 * 3.5 seconds. The toast layer calls render with the time since the toast became visible. The
 * first call records that time as the start, and each later call compares against it, returning
 * SHOW until the window passes and HIDE after.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;

/**
 * Fully custom tech-themed toast notification.
 * Renders its own panel + title/message directly.
 */
public class TechToast implements Toast {
    private static final int WIDTH = 160;
    private static final int HEIGHT = 32;

    private static final long DISPLAY_TIME_MS = 3500;

    /**
     * Each instance gets its own token object, so no two toasts share a token.
     */
    private final Object token = new Object();
    private final Component title;
    private final Component message;

    /**
     * A value of -1 means no frame has been rendered yet; render replaces it with the first
     * timestamp it receives.
     */
    private long lastChanged = -1;

    public TechToast(Component title, Component message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public Object getToken() {
        return token;
    }

    @Override
    public int width() {
        return WIDTH;
    }

    @Override
    public int height() {
        return HEIGHT;
    }

    @Override
    public Visibility render(GuiGraphics g, ToastComponent toastComponent,
                             long timeSinceLastVisible) {
        if (lastChanged == -1) {
            lastChanged = timeSinceLastVisible;
        }
        // For example, if the first call sees 200 ms, calls below 3700 ms draw the panel, and at
        // 3700 ms the difference reaches 3500, so HIDE is returned.
        if (timeSinceLastVisible - lastChanged < DISPLAY_TIME_MS) {
            renderPanel(g);
            return Visibility.SHOW;
        }
        return Visibility.HIDE;
    }

    /**
     * Rectangular panel with cyan technology border and title/message text.
     */
    private void renderPanel(GuiGraphics g) {
        // Semi-transparent dark base (includes alpha)
        g.fill(0, 0, WIDTH, HEIGHT, 0xE60A1A2E);

        // Outer border (1px solid cyan #33B7E5)
        final int cyan = 0xFF33B7E5;
        g.fill(0, 0, WIDTH, 1, cyan);
        g.fill(0, HEIGHT - 1, WIDTH, HEIGHT, cyan);
        g.fill(0, 0, 1, HEIGHT, cyan);
        g.fill(WIDTH - 1, 0, WIDTH, HEIGHT, cyan);

        // Subtle inner highlight
        g.fill(2, 1, WIDTH - 2, 2, 0xFF55D6FF);

        // Bottom accent line
        g.fill(1, HEIGHT - 2, WIDTH - 1, HEIGHT - 1, 0xFF0B2447);


        // The font comes from the client instance rather than from the toast component argument.
        Font font = this.toastComponentFont();

        // Title: light cyan accent
        g.drawString(font, this.title, 8, 6, 0x55D6FF);

        // Message: white
        g.drawString(font, this.message, 8, 19, 0xFFFFFF);
    }

    private Font toastComponentFont() {
        return Minecraft.getInstance().font;
    }
}
