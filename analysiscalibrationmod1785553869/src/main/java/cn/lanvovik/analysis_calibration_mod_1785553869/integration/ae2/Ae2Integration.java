/*
 * Connects the analyzer block entity to an AE2 ME network and pulls items from it. The block
 * entity keeps the host from createNodeHost as a plain Object and hands it back to the destroy,
 * save and load helpers, so its own code needs no AE2 types. registerCapabilities exposes that
 * host to AE2. On each call, tick first creates the managed node on the server if it does not
 * exist yet. Then, when slot 0 holds a data card with a stored item and slot 1 is empty, it
 * extracts one matching item from network storage into slot 1.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.integration.ae2;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.util.Platform;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.AnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import java.util.EnumSet;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * AE2 grid-network support for the analyzer.
 */
public final class Ae2Integration {
    private Ae2Integration() {
    }

    /** Exposes the AE2 in-world grid node as a capability on the analyzer's BlockEntity. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The lambda runs at lookup time, so it returns whatever host the block entity holds right
        // then.
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModBlockEntities.ANALYZER.get(),
                (be, context) -> (IInWorldGridNodeHost) ((AnalyzerBlockEntity) be).getAeNodeHost());
    }

    /**
     * Creates the per-BE node host, returned as Object.
     */
    public static Object createNodeHost(AnalyzerBlockEntity owner) {
        // Typed as Object so callers need not reference AE2 classes; every helper below ignores
        // anything that is not a NodeHost.
        return new NodeHost(owner);
    }

    public static void destroyNodeHost(Object host) {
        if (host instanceof NodeHost h) {
            h.node.destroy();
        }
    }

    public static void saveNode(Object host, CompoundTag tag, HolderLookup.Provider registries) {
        if (host instanceof NodeHost h) {
            // The node writes its data under the "ae2" tag name set in the NodeHost constructor.
            h.node.saveToNBT(tag);
        }
    }

    public static void loadNode(Object host, CompoundTag tag, HolderLookup.Provider registries) {
        if (host instanceof NodeHost h) {
            h.node.loadFromNBT(tag);
        }
    }

    /**
     * Drives the node and, when the card holds a linked ME item, extracts
     * one from the ME network into the analysis slot (slot 1).
     */
    public static void tick(AnalyzerBlockEntity analyzer) {
        Object h = analyzer.getAeNodeHost();
        if (!(h instanceof NodeHost host)) {
            return;
        }
        // Runs on every call, but initNode returns immediately once the node exists.
        host.initNode(analyzer);
        if (!host.node.isReady()) {
            return;
        }

        // Only handle the "automatic mode" path: a data card with a stored
        // item and an empty analysis slot.
        var cardStack = analyzer.getItemHandler().getStackInSlot(0);
        if (cardStack.isEmpty() || cardStack.getItem() != ModItems.DATA_CARD.get()) {
            return;
        }
        ModDataComponents.CardData cardData = cardStack.getOrDefault(ModDataComponents.CARD_DATA.get(), ModDataComponents.CardData.EMPTY);
        if (cardData.storedItem().isEmpty()) {
            return;
        }
        if (!analyzer.getItemHandler().getStackInSlot(1).isEmpty()) {
            return;
        }

        // The lambda runs only while the node is attached to a grid.
        host.node.ifPresent(grid -> {
            IStorageService storageService = grid.getService(IStorageService.class);
            if (storageService == null) {
                return;
            }
            AEItemKey key = AEItemKey.of(cardData.storedItem());
            if (key == null) {
                return;
            }
            // Only fill the slot if the network actually gave one.
            var extracted = storageService.getInventory()
                    .extract(key, 1, Actionable.MODULATE, IActionSource.empty());
            if (extracted > 0) {
                // Slot 1 receives a count-1 copy of the card's stored stack rather than anything
                // built from the key, so the card defines the resulting stack.
                analyzer.getItemHandler().setStackInSlot(1,
                        cardData.storedItem().copyWithCount(1));
            }
        });
    }

    /**
     * Owns one managed grid node per analyzer. scheduledInit stops a second onFirstTick callback
     * from being queued while the first is still pending.
     */
    private static final class NodeHost implements IInWorldGridNodeHost {
        private final IManagedGridNode node;
        private boolean scheduledInit = false;

        NodeHost(AnalyzerBlockEntity owner) {
            // The node draws 1.0 AE idle power, is connectable on all six faces and saves under
            // "ae2". onSaveChanges marks the block entity changed so that node state gets
            // persisted.
            this.node = GridHelper.createManagedNode(owner, new IGridNodeListener<>() {
                @Override
                public void onSaveChanges(AnalyzerBlockEntity nodeOwner, IGridNode n) {
                    nodeOwner.setChanged();
                }
            })
                    .setIdlePowerUsage(1.0)
                    .setInWorldNode(true)
                    .setExposedOnSides(EnumSet.allOf(Direction.class))
                    .setTagName("ae2");
        }

        void initNode(AnalyzerBlockEntity owner) {
            if (this.node.getNode() != null) {
                return;
            }
            if (owner.getLevel() == null || owner.getLevel().isClientSide()) {
                return;
            }
            // Create immediately if block entities are ticking here;
            // otherwise wait for the first tick.
            if (!Platform.areBlockEntitiesTicking(owner.getLevel(), owner.getBlockPos())) {
                if (!scheduledInit) {
                    scheduledInit = true;
                    // The callback re-checks the node and the level because either may change
                    // before the first tick arrives.
                    GridHelper.onFirstTick(owner, be -> {
                        scheduledInit = false;
                        if (this.node.getNode() == null
                                && be.getLevel() != null
                                && !be.getLevel().isClientSide()) {
                            this.node.create(be.getLevel(), be.getBlockPos());
                        }
                    });
                }
                return;
            }
            if (this.node.getNode() == null) {
                this.node.create(owner.getLevel(), owner.getBlockPos());
            }
        }

        @Override
        public IGridNode getGridNode(Direction dir) {
            // Returns the same node for every direction; it is null until create has run.
            return this.node.getNode();
        }
    }
}
