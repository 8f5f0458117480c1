// Stand-in for Mekanism's Capabilities: the chemical and strict-energy capabilities (block and item forms).
package mekanism.common.capabilities;

import mekanism.api.chemical.IChemicalHandler;
import mekanism.api.energy.IStrictEnergyHandler;
import net.minecraft.resources.ResourceLocation;

/**
 * Defines only the chemical and strict-energy capabilities; Mekanism's class defines others too,
 * such as heat.
 */
public final class Capabilities {
    public static final MultiTypeCapability<IChemicalHandler> CHEMICAL =
            new MultiTypeCapability<>(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical_handler"), IChemicalHandler.class);
    public static final MultiTypeCapability<IStrictEnergyHandler> STRICT_ENERGY =
            new MultiTypeCapability<>(ResourceLocation.fromNamespaceAndPath("mekanism", "strict_energy_handler"), IStrictEnergyHandler.class);

    private Capabilities() {
    }
}
