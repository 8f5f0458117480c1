// Stand-in for Minecraft's PotionContents: the POTION_CONTENTS component (a potion and/or custom effects).
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor, List<MobEffectInstance> customEffects) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of());

    /**
     * Reads only the object form. The public class also accepts a bare potion id in place of the
     * object.
     */
    public static final Codec<PotionContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.POTION.holderByNameCodec().optionalFieldOf("potion").forGetter(PotionContents::potion),
            Codec.INT.optionalFieldOf("custom_color").forGetter(PotionContents::customColor),
            MobEffectInstance.CODEC.listOf().optionalFieldOf("custom_effects", List.of()).forGetter(PotionContents::customEffects)
    ).apply(i, PotionContents::new));

    /** Travels as its NBT form. */
    public static final StreamCodec<RegistryFriendlyByteBuf, PotionContents> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public PotionContents decode(RegistryFriendlyByteBuf buf) {
            return CODEC.parse(buf.registryAccess().createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE), buf.readNbt()).getOrThrow();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, PotionContents value) {
            buf.writeNbt(CODEC.encodeStart(buf.registryAccess().createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE), value).getOrThrow());
        }
    };

    /** Every effect (the potion's, then the custom ones), each as a fresh copy. */
    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>();
        potion.ifPresent(p -> p.value().getEffects().forEach(all::add));
        all.addAll(customEffects);
        return all;
    }

    public void forEachEffect(Consumer<MobEffectInstance> action) {
        for (MobEffectInstance e : getAllEffects()) {
            action.accept(new MobEffectInstance(e));
        }
    }

}
