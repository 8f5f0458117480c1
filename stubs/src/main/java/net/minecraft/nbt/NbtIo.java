// Stand-in for Minecraft's NbtIo: the binary NBT format (plain or gzip-compressed), for files and byte buffers.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (OutputStream out = Files.newOutputStream(file)) {
            writeCompressed(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        write(tag, data);
        data.flush();
        data.close();
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in);
        }
    }

    public static CompoundTag readCompressed(InputStream in) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException { writeNamed(tag, out); }

    public static CompoundTag read(DataInput in) throws IOException {
        Tag tag = readNamed(in);
        if (tag instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }

    private static void writeNamed(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            out.writeUTF("");
            writePayload(tag, out);
        }
    }

    private static Tag readNamed(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id == Tag.TAG_END) return EndTag.INSTANCE;
        in.readUTF();
        return readPayload(id, in, 0);
    }

    /** Writes a tag with its type id but without a name (the network form). */
    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) writePayload(tag, out);
    }

    public static Tag readAnyTag(DataInput in) throws IOException {
        byte id = in.readByte();
        return id == Tag.TAG_END ? EndTag.INSTANCE : readPayload(id, in, 0);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag.getId()) {
            case Tag.TAG_END -> { }
            case Tag.TAG_BYTE -> out.writeByte(((NumericTag) tag).getAsByte());
            case Tag.TAG_SHORT -> out.writeShort(((NumericTag) tag).getAsShort());
            case Tag.TAG_INT -> out.writeInt(((NumericTag) tag).getAsInt());
            case Tag.TAG_LONG -> out.writeLong(((NumericTag) tag).getAsLong());
            case Tag.TAG_FLOAT -> out.writeFloat(((NumericTag) tag).getAsFloat());
            case Tag.TAG_DOUBLE -> out.writeDouble(((NumericTag) tag).getAsDouble());
            case Tag.TAG_STRING -> out.writeUTF(tag.getAsString());
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] a = ((ByteArrayTag) tag).getAsArray();
                out.writeInt(a.length);
                out.write(a);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] a = ((IntArrayTag) tag).getAsArray();
                out.writeInt(a.length);
                for (int v : a) out.writeInt(v);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] a = ((LongArrayTag) tag).getAsArray();
                out.writeInt(a.length);
                for (long v : a) out.writeLong(v);
            }
            case Tag.TAG_LIST -> {
                ListTag l = (ListTag) tag;
                out.writeByte(l.getElementType());
                out.writeInt(l.size());
                for (Tag t : l) writePayload(t, out);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = (CompoundTag) tag;
                for (String key : c.getAllKeys()) {
                    Tag t = c.get(key);
                    out.writeByte(t.getId());
                    out.writeUTF(key);
                    writePayload(t, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Unknown tag type " + tag.getId());
        }
    }

    private static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        // Only nesting depth is limited here; the game also passes an NbtAccounter through every
        // read, counting bytes against a quota and failing once it is exceeded, and the compressed
        // reads here take no such accounter.
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (id) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                // A type of 0 with a positive count fails on the list's add with
                // UnsupportedOperationException; the game rejects such a list as missing its type
                // before reading any element.
                byte type = in.readByte();
                int n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readPayload(type, in, depth + 1));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    c.put(key, readPayload(t, in, depth + 1));
                }
                return c;
            }
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
