/*
 * Draws client-side wireframe boxes in the world and sends two kinds of small messages to the
 * server. Each frame, after block entities have rendered, the item in the player's main hand
 * decides which bindings or selections stored on that stack get outlined. After that, machine
 * ranges and mirror blocks are outlined no matter what is held. Every box is built in
 * camera-relative coordinates into the shared lines buffer, and each helper flushes that buffer
 * itself. Two client-tick handlers keep static fields between ticks: one limits how often
 * mirror-block tool-swap requests are sent, and the other reports when the crosshair starts, keeps
 * or stops pointing at a telekinetic generator block.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.event;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.TelekineticGeneratorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.AnnihilationImbuementBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.EnergyDividerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GeologicalSurveyMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GravitySimulatorMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MirrorProjectorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.TimeStasisBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidDissolverBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidEnergyAcceleratorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMirrorToolSwapPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundTelekineticAimPayload;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Registered only on the client distribution, so every handler here is static. The only shared
 * state is the static fields the tick handlers read and write between ticks.
 */
@EventBusSubscriber(modid = "analysis_calibration_mod_1785553869", value = Dist.CLIENT)
public class ModClientRenderEvents {

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires once per stage each frame. Without this check every box would be drawn
        // several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // With no world or player loaded there is nothing to draw. Every helper below reads
        // mc.level without checking it again.
        if (mc.level == null || mc.player == null) {
            return;
        }

        ItemStack held = mc.player.getMainHandItem();

        // Items are compared by identity with the registered instances. At most one branch runs
        // per frame, and the accelerator binder is the only item that draws two overlays.
        if (held.getItem() == ModItems.ACCELERATOR_BINDER.get()) {
            renderAcceleratorBindings(event, mc, held);
            renderTimeBoundBlocks(event, mc, held);
        } else if (held.getItem() == ModItems.INTERACTION_BINDER.get()) {
            renderInteractionBindings(event, mc, held);
        } else if (held.getItem() == ModItems.EXTRA_DOUBLING_CARD.get()) {
            renderExtraCardBinding(event, mc, held);
        } else if (held.getItem() == ModItems.MIRROR_SELECTOR.get()) {
            renderMirrorSelectorSelection(event, mc, held);
            renderMirrorPlacementPreview(event, mc, held);
        }
        
        // These calls run whatever the player holds. Each one draws only the block entities that
        // its machine class returns from its own visibility list.
        renderTimeStasisRanges(event, mc);
        renderEnergyDividerRanges(event, mc);
        renderVoidDissolverRanges(event, mc);
        renderAnnihilationImbuementRanges(event, mc);
        renderMirrorProjectorRanges(event, mc);
        renderGravitySimulatorRanges(event, mc);
        renderMirrorBlocks(event, mc);
        renderGeologicalSurveySelections(event, mc);
    }

    /**
     * Outlines the survey volume of each selected machine. The horizontal extent is the inclusive
     * min/max selection, and the vertical extent is centred on the base layer.
     */
    private static void renderGeologicalSurveySelections(RenderLevelStageEvent event, Minecraft mc) {
        boolean drawn = false;
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());

        for (GeologicalSurveyMachineBlockEntity be : GeologicalSurveyMachineBlockEntity.getSelected()) {
            // Removed entries and entries from another level are skipped, so a stale entry in the
            // list draws nothing.
            if (be.isRemoved() || be.getLevel() != mc.level || !be.hasSelection()) continue;
            
            int minX = be.getSelMinX();
            int maxX = be.getSelMaxX();
            int minZ = be.getSelMinZ();
            int maxZ = be.getSelMaxZ();
            int base = be.getBaseLayer();
            int thick = be.getThickness();
            // Integer division halves the thickness. For example, base 64 with thickness 5 gives
            // 5/2 = 2, so minY = 62 and maxY = 66, and the box spans 62 to 67. The result is
            // always clamped to 0..255, whatever the world's build limits are.
            int minY = Math.max(0, base - thick / 2);
            int maxY = Math.min(255, base + thick / 2);

            LevelRenderer.renderLineBox(pose, consumer,
                minX - cam.x, minY - cam.y, minZ - cam.z,
                maxX + 1.0 - cam.x, maxY + 1.0 - cam.y, maxZ + 1.0 - cam.z,
                0.2f, 0.5f, 1.0f, 0.9f
            );
            drawn = true;
        }
        // The batch is flushed only if at least one box went into the buffer.
        if (drawn) {
            bufferSource.endBatch(RenderType.lines());
        }
    }

    /**
     * Draws a cube reaching r blocks from the machine in all six directions, in green.
     */
    private static void renderTimeStasisRanges(RenderLevelStageEvent event, Minecraft mc) {
        boolean drawn = false;
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());

        for (TimeStasisBlockEntity be : TimeStasisBlockEntity.getRangeVisible()) {
            if (be.isRemoved() || be.getLevel() != mc.level) continue;
            BlockPos p = be.getBlockPos();
            int r = be.getRangeBlocks();
            // The +1.0 on each max puts the edge on the far face of the outermost block. For p.x =
            // 10 and r = 3 the edges are 7 and 14, which covers blocks 7 through 13.
            double minX = p.getX() - r - cam.x;
            double maxX = p.getX() + r + 1.0 - cam.x;
            double minZ = p.getZ() - r - cam.z;
            double maxZ = p.getZ() + r + 1.0 - cam.z;
            double minY = p.getY() - r - cam.y;
            double maxY = p.getY() + r + 1.0 - cam.y;

            LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, maxX, maxY, maxZ, 0.2f, 1.0f, 0.2f, 0.85f);
            drawn = true;
        }
        if (drawn) {
            bufferSource.endBatch(RenderType.lines());
        }
    }

    private static void renderEnergyDividerRanges(RenderLevelStageEvent event, Minecraft mc) {
        boolean drawn = false;
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());

        for (EnergyDividerBlockEntity be : EnergyDividerBlockEntity.getRangeVisible()) {
            if (be.isRemoved() || be.getLevel() != mc.level) continue;
            BlockPos p = be.getBlockPos();
            int r = be.getRangeRadius();

            // Chunk-aligned bounds extending r chunks in each horizontal direction from the block's chunk
            double minX = (double)(p.getX() >> 4) * 16.0 - r * 16.0 - cam.x;
            double maxX = (double)((p.getX() >> 4) + 1) * 16.0 + r * 16.0 - cam.x;
            double minZ = (double)(p.getZ() >> 4) * 16.0 - r * 16.0 - cam.z;
            double maxZ = (double)((p.getZ() >> 4) + 1) * 16.0 + r * 16.0 - cam.z;
            // The vertical extent is not chunk-aligned. It runs from the block's own y minus r*16
            // up to y plus r*16 + 16. For y = 70 and r = 1 that is 54 to 102.
            double minY = p.getY() - r * 16.0 - cam.y;
            double maxY = p.getY() + r * 16.0 + 16.0 - cam.y;

            LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, maxX, maxY, maxZ, 0.7f, 0.2f, 1.0f, 0.85f);
            drawn = true;
        }
        if (drawn) {
            bufferSource.endBatch(RenderType.lines());
        }
    }

    /**
     * Uses the same chunk-aligned horizontal bounds as the energy divider, drawn in dark red.
     */
    private static void renderVoidDissolverRanges(RenderLevelStageEvent event, Minecraft mc) {
        boolean drawn = false;
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());

        for (VoidDissolverBlockEntity be : VoidDissolverBlockEntity.getRangeVisible()) {
            if (be.isRemoved() || be.getLevel() != mc.level) continue;
            BlockPos p = be.getBlockPos();
            int r = be.getRangeRadius();

            double minX = (double)(p.getX() >> 4) * 16.0 - r * 16.0 - cam.x;
            double maxX = (double)((p.getX() >> 4) + 1) * 16.0 + r * 16.0 - cam.x;
            double minZ = (double)(p.getZ() >> 4) * 16.0 - r * 16.0 - cam.z;
            double maxZ = (double)((p.getZ() >> 4) + 1) * 16.0 + r * 16.0 - cam.z;
            
            // Range includes the entire height of the world
            double minY = mc.level.getMinBuildHeight() - cam.y;
            double maxY = mc.level.getMaxBuildHeight() - cam.y;

            LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, maxX, maxY, maxZ, 0.45f, 0.02f, 0.02f, 0.9f);
            drawn = true;
        }
        if (drawn) {
            bufferSource.endBatch(RenderType.lines());
        }
    }

    private static void renderAnnihilationImbuementRanges(RenderLevelStageEvent event, Minecraft mc) {
        boolean drawn = false;
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());

        // The upper range is drawn in green and the lower range in red. Each uses its own radius,
        // with the same chunk-aligned horizontal math and the full world height.
        for (AnnihilationImbuementBlockEntity be : AnnihilationImbuementBlockEntity.getUpperRangeVisible()) {
            if (be.isRemoved() || be.getLevel() != mc.level) continue;
            BlockPos p = be.getBlockPos();
            int r = be.getUpperRange();

            double minX = (double)(p.getX() >> 4) * 16.0 - r * 16.0 - cam.x;
            double maxX = (double)((p.getX() >> 4) + 1) * 16.0 + r * 16.0 - cam.x;
            double minZ = (double)(p.getZ() >> 4) * 16.0 - r * 16.0 - cam.z;
            double maxZ = (double)((p.getZ() >> 4) + 1) * 16.0 + r * 16.0 - cam.z;
            double minY = mc.level.getMinBuildHeight() - cam.y;
            double maxY = mc.level.getMaxBuildHeight() - cam.y;

            LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, maxX, maxY, maxZ, 0.2f, 1.0f, 0.2f, 0.9f);
            drawn = true;
        }

        // One entity can appear in both lists and then gets two overlapping boxes, one per radius.
        for (AnnihilationImbuementBlockEntity be : AnnihilationImbuementBlockEntity.getLowerRangeVisible()) {
            if (be.isRemoved() || be.getLevel() != mc.level) continue;
            BlockPos p = be.getBlockPos();
            int r = be.getLowerRange();

            double minX = (double)(p.getX() >> 4) * 16.0 - r * 16.0 - cam.x;
            double maxX = (double)((p.getX() >> 4) + 1) * 16.0 + r * 16.0 - cam.x;
            double minZ = (double)(p.getZ() >> 4) * 16.0 - r * 16.0 - cam.z;
            double maxZ = (double)((p.getZ() >> 4) + 1) * 16.0 + r * 16.0 - cam.z;
            double minY = mc.level.getMinBuildHeight() - cam.y;
            double maxY = mc.level.getMaxBuildHeight() - cam.y;

            LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, maxX, maxY, maxZ, 1.0f, 0.2f, 0.2f, 0.9f);
            drawn = true;
        }

        // A single flush covers boxes from both passes.
        if (drawn) {
            bufferSource.endBatch(RenderType.lines());
        }
    }

    /**
     * Uses the same chunk-aligned, full-height box as the other chunk-range machines.
     */
    private static void renderMirrorProjectorRanges(RenderLevelStageEvent event, Minecraft mc) {
        boolean drawn = false;
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());

        for (MirrorProjectorBlockEntity be : MirrorProjectorBlockEntity.getRangeVisible()) {
            if (be.isRemoved() || be.getLevel() != mc.level) continue;
            BlockPos p = be.getBlockPos();
            int r = be.getRangeRadius();

            double minX = (double)(p.getX() >> 4) * 16.0 - r * 16.0 - cam.x;
            double maxX = (double)((p.getX() >> 4) + 1) * 16.0 + r * 16.0 - cam.x;
            double minZ = (double)(p.getZ() >> 4) * 16.0 - r * 16.0 - cam.z;
            double maxZ = (double)((p.getZ() >> 4) + 1) * 16.0 + r * 16.0 - cam.z;
            double minY = mc.level.getMinBuildHeight() - cam.y;
            double maxY = mc.level.getMaxBuildHeight() - cam.y;

            // Purple range border (0.7f, 0.2f, 1.0f)
            LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, maxX, maxY, maxZ, 0.7f, 0.2f, 1.0f, 0.9f);
            drawn = true;
        }

        if (drawn) {
            bufferSource.endBatch(RenderType.lines());
        }
    }

    /**
     * Gravity simulator ranges use the same chunk-aligned, full-height box.
     */
    private static void renderGravitySimulatorRanges(RenderLevelStageEvent event, Minecraft mc) {
        boolean drawn = false;
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());

        for (GravitySimulatorMachineBlockEntity be : GravitySimulatorMachineBlockEntity.getRangeVisible()) {
            if (be.isRemoved() || be.getLevel() != mc.level) continue;
            BlockPos p = be.getBlockPos();
            int r = be.getRangeRadius();

            double minX = (double)(p.getX() >> 4) * 16.0 - r * 16.0 - cam.x;
            double maxX = (double)((p.getX() >> 4) + 1) * 16.0 + r * 16.0 - cam.x;
            double minZ = (double)(p.getZ() >> 4) * 16.0 - r * 16.0 - cam.z;
            double maxZ = (double)((p.getZ() >> 4) + 1) * 16.0 + r * 16.0 - cam.z;
            double minY = mc.level.getMinBuildHeight() - cam.y;
            double maxY = mc.level.getMaxBuildHeight() - cam.y;

            // Green range border (0.2f, 1.0f, 0.2f)
            LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, maxX, maxY, maxZ, 0.2f, 1.0f, 0.2f, 0.9f);
            drawn = true;
        }

        if (drawn) {
            bufferSource.endBatch(RenderType.lines());
        }
    }

    /**
     * Outlines each individual block recorded by every active projector. Positions the projector
     * tracks as highlighted get a purple box, and all others get black.
     */
    private static void renderMirrorBlocks(RenderLevelStageEvent event, Minecraft mc) {
        boolean drawn = false;
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());

        // Iterates the active projectors, not the range-visible ones. Mirror blocks are therefore
        // drawn even when a projector's range box is hidden.
        for (MirrorProjectorBlockEntity be : MirrorProjectorBlockEntity.getActive()) {
            if (be.isRemoved() || be.getLevel() != mc.level) continue;
            for (Long key : be.getMirrorBlockKeys()) {
                // Each key is a packed long position, decoded back into coordinates with
                // BlockPos.of.
                BlockPos p = BlockPos.of(key);
                // Positions whose block in the client world is now air are skipped, so removed
                // blocks leave no outline.
                if (mc.level.getBlockState(p).isAir()) continue;

                double minX = p.getX() - cam.x;
                double minY = p.getY() - cam.y;
                double minZ = p.getZ() - cam.z;

                // Both branches draw a unit cube at the block, and only the colour and alpha
                // differ.
                if (be.isHighlighted(p)) {
                    // Highlighted mirror blocks outlined in purple
                    LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, minX + 1.0, minY + 1.0, minZ + 1.0, 0.8f, 0.2f, 1.0f, 0.95f);
                } else {
                    // General mirror blocks outlined in Black
                    LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, minX + 1.0, minY + 1.0, minZ + 1.0, 0.0f, 0.0f, 0.0f, 0.9f);
                }
                drawn = true;
            }
        }

        if (drawn) {
            bufferSource.endBatch(RenderType.lines());
        }
    }

    /**
     * Draws the white box spanned by the two corners stored on the mirror selector stack.
     */
    private static void renderMirrorSelectorSelection(RenderLevelStageEvent event, Minecraft mc, ItemStack held) {
        // A stack without the component falls back to the empty selection, which the next check
        // rejects.
        ModDataComponents.MirrorSelection sel = held.getOrDefault(ModDataComponents.MIRROR_SELECTION.get(), ModDataComponents.MirrorSelection.EMPTY);
        if (sel.isEmpty() || sel.startPos() == null || sel.endPos() == null) return;
        // The selection stores a dimension id. The box is shown only when that id matches the
        // level the player is in.
        if (!sel.dimension().equals(mc.level.dimension().location())) return;

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());

        BlockPos a = sel.startPos();
        BlockPos b = sel.endPos();
        // Min/max lets the two corners be picked in any order. The +1.0 makes both corners
        // inclusive, so corners 3 and 5 give edges 3 and 6.
        double minX = Math.min(a.getX(), b.getX()) - cam.x;
        double maxX = Math.max(a.getX(), b.getX()) + 1.0 - cam.x;
        double minY = Math.min(a.getY(), b.getY()) - cam.y;
        double maxY = Math.max(a.getY(), b.getY()) + 1.0 - cam.y;
        double minZ = Math.min(a.getZ(), b.getZ()) - cam.z;
        double maxZ = Math.max(a.getZ(), b.getZ()) + 1.0 - cam.z;

        LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, maxX, maxY, maxZ, 1.0f, 1.0f, 1.0f, 0.9f);
        // Flushed unconditionally, because exactly one box has always been drawn once the checks
        // pass.
        bufferSource.endBatch(RenderType.lines());
    }

    /**
     * Shows a faint box where the selection would land if placed at the block face the crosshair
     * is on.
     */
    private static void renderMirrorPlacementPreview(RenderLevelStageEvent event, Minecraft mc, ItemStack held) {
        ModDataComponents.MirrorSelection sel = held.getOrDefault(ModDataComponents.MIRROR_SELECTION.get(), ModDataComponents.MirrorSelection.EMPTY);
        if (sel.isEmpty() || sel.startPos() == null || sel.endPos() == null) return;
        if (!sel.dimension().equals(mc.level.dimension().location())) return;

        // Nothing is drawn unless the crosshair hit result is an actual block hit.
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        // Steps one block out from the hit face. This is the cell a placed block would occupy, not
        // the block being looked at.
        BlockPos clicked = hit.getBlockPos().relative(hit.getDirection());

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());

        if (sel.isAreaSelection()) {
            // Area preview shifted so the selection start sits at the clicked point
            int dx = clicked.getX() - sel.startPos().getX();
            int dy = clicked.getY() - sel.startPos().getY();
            int dz = clicked.getZ() - sel.startPos().getZ();

            double minX = Math.min(sel.startPos().getX(), sel.endPos().getX()) + dx - cam.x;
            double maxX = Math.max(sel.startPos().getX(), sel.endPos().getX()) + dx + 1.0 - cam.x;
            double minY = Math.min(sel.startPos().getY(), sel.endPos().getY()) + dy - cam.y;
            double maxY = Math.max(sel.startPos().getY(), sel.endPos().getY()) + dy + 1.0 - cam.y;
            double minZ = Math.min(sel.startPos().getZ(), sel.endPos().getZ()) + dz - cam.z;
            double maxZ = Math.max(sel.startPos().getZ(), sel.endPos().getZ()) + dz + 1.0 - cam.z;

            // The lower alpha (0.45) marks this as a preview, dimmer than the stored selection
            // box.
            LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, maxX, maxY, maxZ, 1.0f, 1.0f, 1.0f, 0.45f);
        } else {
            // Single block preview
            double minX = clicked.getX() - cam.x;
            double minY = clicked.getY() - cam.y;
            double minZ = clicked.getZ() - cam.z;
            LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, minX + 1.0, minY + 1.0, minZ + 1.0, 1.0f, 1.0f, 1.0f, 0.45f);
        }

        bufferSource.endBatch(RenderType.lines());
    }

    /**
     * Outlines in blue each position in the time-bound list stored on the accelerator binder
     * stack.
     */
    private static void renderTimeBoundBlocks(RenderLevelStageEvent event, Minecraft mc, ItemStack held) {
        // A missing component becomes an empty list, which ends the method before any buffer is
        // requested.
        List<ModDataComponents.BinderTarget> bound = held.getOrDefault(ModDataComponents.TIME_BOUND_BLOCKS.get(), List.of());
        if (bound.isEmpty()) return;

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());

        for (ModDataComponents.BinderTarget t : bound) {
            // Entries from other dimensions are skipped one by one rather than ending the loop.
            if (!t.dimension().equals(mc.level.dimension().location())) continue;
            BlockPos p = t.pos();

            double minX = p.getX() - cam.x;
            double minY = p.getY() - cam.y;
            double minZ = p.getZ() - cam.z;

            // Blue outlines for time-bound blocks (0.2f, 0.4f, 1.0f)
            LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, minX + 1.0, minY + 1.0, minZ + 1.0, 0.2f, 0.4f, 1.0f, 0.85f);
        }
        // Flushes even when every entry was filtered out, since the lines buffer was already
        // requested above.
        bufferSource.endBatch(RenderType.lines());
    }

    /**
     * Reads the bound positions from the accelerator block entity the stack points at, not from
     * the stack itself.
     */
    private static void renderAcceleratorBindings(RenderLevelStageEvent event, Minecraft mc, ItemStack held) {
        ModDataComponents.BinderTarget target = held.getOrDefault(ModDataComponents.BINDER_TARGET.get(), null);
        if (target == null) return;
        if (!target.dimension().equals(mc.level.dimension().location())) return;

        // Nothing is drawn unless the client level returns a VoidEnergyAcceleratorBlockEntity at
        // the stored position.
        if (mc.level.getBlockEntity(target.pos()) instanceof VoidEnergyAcceleratorBlockEntity be) {
            List<BlockPos> positions = be.getBoundPositions();
            if (positions.isEmpty()) return;

            Vec3 cam = event.getCamera().getPosition();
            PoseStack pose = event.getPoseStack();
            MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
            VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());

            for (BlockPos p : positions) {
                double minX = p.getX() - cam.x;
                double minY = p.getY() - cam.y;
                double minZ = p.getZ() - cam.z;

                // Green outlines for blocks bound to the accelerator (0.2f, 1.0f, 0.2f)
                LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, minX + 1.0, minY + 1.0, minZ + 1.0, 0.2f, 1.0f, 0.2f, 0.85f);
            }
            bufferSource.endBatch(RenderType.lines());
        }
    }

    /**
     * Outlines in red each interaction binding stored on the stack, skipping entries from other
     * dimensions.
     */
    private static void renderInteractionBindings(RenderLevelStageEvent event, Minecraft mc, ItemStack held) {
        List<ModDataComponents.BoundBlockData> bindings = held.getOrDefault(ModDataComponents.INTERACTION_BINDINGS.get(), List.of());
        if (bindings.isEmpty()) return;

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());

        for (ModDataComponents.BoundBlockData b : bindings) {
            if (!b.dimension().equals(mc.level.dimension().location())) continue;
            BlockPos p = b.pos();

            double minX = p.getX() - cam.x;
            double minY = p.getY() - cam.y;
            double minZ = p.getZ() - cam.z;

            // Red outlines for interaction bindings (1.0f, 0.2f, 0.2f)
            LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, minX + 1.0, minY + 1.0, minZ + 1.0, 1.0f, 0.2f, 0.2f, 0.85f);
        }
        bufferSource.endBatch(RenderType.lines());
    }

    /**
     * Draws a single yellow unit cube at the block the extra doubling card is bound to.
     */
    private static void renderExtraCardBinding(RenderLevelStageEvent event, Minecraft mc, ItemStack held) {
        ModDataComponents.BinderTarget target = held.getOrDefault(ModDataComponents.EXTRA_CARD_BINDING.get(), null);
        // A stack with no binding has no component, and getOrDefault then gives null.
        if (target == null) return;
        if (!target.dimension().equals(mc.level.dimension().location())) return;

        BlockPos p = target.pos();

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());

        double minX = p.getX() - cam.x;
        double minY = p.getY() - cam.y;
        double minZ = p.getZ() - cam.z;

        // Yellow outline for the extra card binding (1.0f, 0.9f, 0.1f)
        LevelRenderer.renderLineBox(pose, consumer, minX, minY, minZ, minX + 1.0, minY + 1.0, minZ + 1.0, 1.0f, 0.9f, 0.1f, 0.85f);
        bufferSource.endBatch(RenderType.lines());
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Runs after each client tick. It asks the server for a tool swap when the player aims a
        // tool or wrench at a block the nearby projector reports as a mirror block.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        // Any open screen, such as an inventory or chat, stops the request.
        if (mc.screen != null) {
            return;
        }
        if (!(mc.hitResult instanceof BlockHitResult hit)) {
            return;
        }
        ItemStack held = mc.player.getMainHandItem();
        if (!isToolOrWrench(held)) {
            return;
        }
        // The projector found for the hit position must also report that exact position as one of
        // its mirror blocks.
        MirrorProjectorBlockEntity projector = MirrorProjectorBlockEntity.findMachineInRange(mc.level, hit.getBlockPos());
        if (projector == null || !projector.isMirrorBlock(hit.getBlockPos())) {
            return;
        }
        // 限流：距上次发包不足 5 tick 则跳过
        long now = mc.level.getGameTime();
        // A request is sent at most once every 5 game ticks. If the last send was at tick 100,
        // ticks 101 to 104 return here and tick 105 sends. When game time is below the stored tick
        // the wait is skipped, so a reset clock cannot block sends. A request goes out every 5
        // ticks for as long as the conditions hold.
        if (now >= lastMirrorToolSwapTick && now - lastMirrorToolSwapTick < 5) return;
        lastMirrorToolSwapTick = now;
        // 交由服务端处理工具替换
        PacketDistributor.sendToServer(new ServerboundMirrorToolSwapPayload(hit.getBlockPos().immutable()));
    }

    /** 上次发送换镜请求的 game tick，用于限流 */
    private static long lastMirrorToolSwapTick = -1L;

    /**
     * An empty stack is never a tool. Otherwise the stack must carry the common tools tag or the
     * wrench tag.
     */
    private static boolean isToolOrWrench(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return stack.is(Tags.Items.TOOLS) || stack.is(Tags.Items.TOOLS_WRENCH);
    }

    /**
     * Remembers the last generator position reported to the server, or null when the last report
     * was a stop.
     */
    private static BlockPos lastTelekineticAimPos = null;
    /**
     * Mirrors whether lastTelekineticAimPos is non-null, and is written at the same moment.
     */
    private static boolean lastTelekineticAiming = false;
    /**
     * Game tick of the most recent aim message, used to time the periodic resend.
     */
    private static long lastTelekineticAimReaffirmTick = -1L;

    /**
     * Reports telekinetic generator aiming to the server: a start or keep message when the target
     * changes or the resend interval passes, and a stop message when aiming ends.
     */
    @SubscribeEvent
    public static void onClientTickTelekineticAim(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        if (mc.screen != null) {
            return;
        }
        BlockPos aimedPos = null;
        if (mc.hitResult instanceof BlockHitResult hit) {
            // The position counts as aimed only when the block at the hit position is a
            // TelekineticGeneratorBlock in the client world. The immutable copy keeps the stored
            // value fixed for comparison on later ticks.
            if (mc.level.getBlockState(hit.getBlockPos()).getBlock() instanceof TelekineticGeneratorBlock) {
                aimedPos = hit.getBlockPos().immutable();
            }
        }
        boolean aiming = aimedPos != null;
        // Objects.equals handles a null position on either side, so going from aiming to not
        // aiming, or back, counts as a change.
        boolean stateChanged = !Objects.equals(aimedPos, lastTelekineticAimPos) || aiming != lastTelekineticAiming;
        long now = mc.level.getGameTime();
        // 保底重发：瞄准期间每 40 tick（2s）重发一次瞄准状态
        boolean reaffirm = aiming && (now < lastTelekineticAimReaffirmTick || now - lastTelekineticAimReaffirmTick >= 40);
        // If game time goes below the stored tick, the resend fires at once instead of waiting for
        // the interval.
        if (stateChanged || reaffirm) {
            // Moving straight from one generator to another sends only the aim-on message for the
            // new position.
            if (aimedPos != null) {
                PacketDistributor.sendToServer(new ServerboundTelekineticAimPayload(aimedPos, true));
            } else if (lastTelekineticAimPos != null) {
                // A stop message carries the previously aimed position, so the server knows which
                // generator was released.
                PacketDistributor.sendToServer(new ServerboundTelekineticAimPayload(lastTelekineticAimPos, false));
            }
            // All three fields are updated together whenever a message path runs, so the next tick
            // compares against what was just sent.
            lastTelekineticAimPos = aimedPos;
            lastTelekineticAiming = aiming;
            lastTelekineticAimReaffirmTick = now;
        }
    }
}
