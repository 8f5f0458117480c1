// Stand-in for Curios' ICuriosItemHandler: an entity's curio inventory; getEquippedCurios() holds the worn stacks.
package top.theillusivec4.curios.api.type.capability;

import net.neoforged.neoforge.items.IItemHandlerModifiable;

public interface ICuriosItemHandler {
    IItemHandlerModifiable getEquippedCurios();
}
