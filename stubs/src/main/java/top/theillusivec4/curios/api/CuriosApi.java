// Stand-in for Curios' CuriosApi: each living entity's curio inventory (SLOTS equipped slots), kept for as long as the entity lives.
// Tests fill it: CuriosApi.getCuriosInventory(player).get().getEquippedCurios().setStackInSlot(0, stack).
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    public static final int SLOTS = 4;
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {
    }

    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        return Optional.of(INVENTORIES.computeIfAbsent(entity, e -> new CuriosInventory()));
    }

    /** Public, as Curios' own handler is, so that callers reaching it by reflection may call its methods. */
    public static final class CuriosInventory implements ICuriosItemHandler {
        private final ItemStackHandler equipped = new ItemStackHandler(SLOTS);

        @Override
        public IItemHandlerModifiable getEquippedCurios() {
            return equipped;
        }
    }
}
