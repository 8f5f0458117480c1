// Stand-in for Minecraft's ToastComponent: keeps the toasts added, renders each with the time since it
// was added (50 ms per client tick) and drops those that answer HIDE.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class ToastComponent {
    private final Minecraft minecraft;
    private final List<Entry> visible = new ArrayList<>();
    private long ticks;

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addToast(Toast toast) {
        visible.add(new Entry(toast, ticks));
    }

    /** Renders every toast into {@code guiGraphics}, removing those that are finished. */
    public void render(GuiGraphics guiGraphics) {
        visible.removeIf(e -> e.toast.render(guiGraphics, this, (ticks - e.addedAt) * 50L) == Toast.Visibility.HIDE);
    }

    /** Stand-in: advances the toasts' clock by one client tick (called by Minecraft.tick). */
    public void tick() {
        ticks++;
    }

    /** Stand-in reader: the toasts currently shown or queued. */
    public List<Toast> toasts() {
        List<Toast> out = new ArrayList<>();
        for (Entry e : visible) out.add(e.toast);
        return out;
    }

    private record Entry(Toast toast, long addedAt) {}
}
