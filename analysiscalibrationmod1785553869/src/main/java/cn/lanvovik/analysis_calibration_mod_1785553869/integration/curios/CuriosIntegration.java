/*
 * Adds optional Curios support, reaching the Curios API only through reflection.
 * registerItemCapability attaches a default curio behaviour to the extra doubling card. findStack
 * searches a player's equipped curio slots for a given item. Any reflection failure is printed and
 * then treated as no registration or no stack found.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.integration.curios;

import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.ICapabilityProvider;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public final class CuriosIntegration {
    private CuriosIntegration() {}

    public static boolean isLoaded() {
        // findStack checks this before attempting any reflection.
        return ModList.get().isLoaded("curios");
    }

    public static void registerItemCapability(RegisterCapabilitiesEvent event) {
        try {
            Class<?> capClass = Class.forName("top.theillusivec4.curios.api.CuriosCapability");
            Object capability = capClass.getField("ITEM").get(null);
            Class<?> simpleCurioClass = Class.forName("top.theillusivec4.curios.api.SimpleCurio");
            // A single SimpleCurio instance is created here and shared by every stack, because the
            // provider always returns this same object.
            Object simpleCurio = simpleCurioClass.getConstructor().newInstance();

            @SuppressWarnings("unchecked")
            ItemCapability<Object, Void> itemCap = (ItemCapability<Object, Void>) capability;
            @SuppressWarnings("unchecked")
            ICapabilityProvider<ItemStack, Void, Object> provider =
                    (stack, ctx) -> simpleCurio;
            event.registerItem(itemCap, provider, ModItems.EXTRA_DOUBLING_CARD.get());
        } catch (Exception e) {
            // A missing class, field or constructor ends up here, and the card is then simply not
            // registered as a curio.
            e.printStackTrace();
        }
    }

    public static ItemStack findStack(Player player, Item item) {
        if (!isLoaded()) {
            return ItemStack.EMPTY;
        }
        try {
            Class<?> apiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            // Returns an Optional wrapping the handler, not the handler itself.
            Object optional = apiClass.getMethod("getCuriosInventory", net.minecraft.world.entity.LivingEntity.class).invoke(null, player);
            if (!(optional instanceof Optional<?> opt) || opt.isEmpty()) {
                return ItemStack.EMPTY;
            }
            Object handler = opt.get();
            // Iterate the slots of the equipped curios.
            Object equipped = handler.getClass().getMethod("getEquippedCurios").invoke(handler);
            // getSlots and getStackInSlot are looked up on the runtime class of the equipped
            // handler, so they must be public methods of that class.
            int slots = (int) equipped.getClass().getMethod("getSlots").invoke(equipped);
            Method getStackInSlot = equipped.getClass().getMethod("getStackInSlot", int.class);
            // Slots are scanned in order and the first stack whose item matches is returned;
            // otherwise the result is EMPTY.
            for (int i = 0; i < slots; i++) {
                ItemStack stack = (ItemStack) getStackInSlot.invoke(equipped, i);
                if (stack != null && stack.getItem() == item) {
                    return stack;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ItemStack.EMPTY;
    }
}
