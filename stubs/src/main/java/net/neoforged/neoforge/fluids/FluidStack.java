// Stand-in for NeoForge's FluidStack: an amount (mB) of one fluid; codecs for NBT/JSON and the network.
package net.neoforged.neoforge.fluids;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * NeoForge's FluidStack also carries a data-component patch; here a stack is only a fluid and an
 * amount, and no codec reads or writes components.
 */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(null, 0);

    /** A non-empty stack: {"id": fluid id, "amount": mB}. */
    public static final Codec<FluidStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("id").forGetter(FluidStack::getFluid),
            Codec.INT.fieldOf("amount").forGetter(FluidStack::getAmount)
    ).apply(instance, FluidStack::new));

    /** A non-empty stack on the wire: fluid id, then the amount as a var-int. */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty FluidStack cannot be encoded");
                }
                // NeoForge also writes the stack's data components after the amount; this stub
                // sends only the id and the amount.
                buf.writeResourceLocation(BuiltInRegistries.FLUID.getKey(stack.getFluid()));
                buf.writeVarInt(stack.getAmount());
            },
            buf -> new FluidStack(BuiltInRegistries.FLUID.get(buf.readResourceLocation()), buf.readVarInt()));

    /** Any stack on the wire: the amount as a var-int (0 = empty), then the fluid id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                buf.writeVarInt(stack.isEmpty() ? 0 : stack.getAmount());
                if (!stack.isEmpty()) {
                    buf.writeResourceLocation(BuiltInRegistries.FLUID.getKey(stack.getFluid()));
                }
            },
            buf -> {
                int amount = buf.readVarInt();
                if (amount <= 0) {
                    return EMPTY;
                }
                return new FluidStack(BuiltInRegistries.FLUID.get(buf.readResourceLocation()), amount);
            });

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public FluidType getFluidType() {
        return getFluid().getFluidType();
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        if (this == EMPTY) {
            throw new IllegalStateException("Can't modify the empty stack.");
        }
        this.amount = amount;
    }

    public void grow(int amount) {
        setAmount(this.amount + amount);
    }

    public void shrink(int amount) {
        setAmount(this.amount - amount);
    }

    public boolean isEmpty() {
        return this == EMPTY || fluid == null || fluid == Fluids.EMPTY || amount <= 0;
    }

    public boolean is(Fluid other) {
        return getFluid() == other;
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public FluidStack copyWithAmount(int amount) {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public static boolean isSameFluid(FluidStack first, FluidStack second) {
        return first.getFluid() == second.getFluid();
    }

    public String getDescriptionId() {
        return getFluidType().getDescriptionId();
    }

    public Component getHoverName() {
        return Component.translatable(getDescriptionId());
    }

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty FluidStack");
        }
        return CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), this).getOrThrow();
    }

    public static Optional<FluidStack> parse(HolderLookup.Provider registries, Tag tag) {
        return CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).result();
    }

    public static FluidStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getAmount() + " " + (isEmpty() ? "empty" : String.valueOf(BuiltInRegistries.FLUID.getKey(fluid)));
    }
}
