// Stand-in for NeoForge's own registries (attachment types, fluid types); they are added to
// BuiltInRegistries.REGISTRY so DeferredRegisters and DeferredHolders find them by key.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.fluids.FluidType;

public class NeoForgeRegistries {
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = make(Keys.ATTACHMENT_TYPES);
    public static final Registry<FluidType> FLUID_TYPES = make(Keys.FLUID_TYPES);

    public static final class Keys {
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES = key("attachment_types");
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = key("fluid_type");

        private static <T> ResourceKey<Registry<T>> key(String name) {
            return ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", name));
        }
    }

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key) {
        // Each registry here is a plain MappedRegistry added when this class loads; NeoForge
        // builds them with RegistryBuilder during NewRegistryEvent.
        return BuiltInRegistries.register(new MappedRegistry<>(key));
    }
}
