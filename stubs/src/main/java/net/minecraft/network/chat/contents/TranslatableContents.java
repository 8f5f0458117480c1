// Stand-in for Minecraft's TranslatableContents: a translation key with arguments. With no language file,
// the text is the key itself, followed by the arguments in parentheses: "key(arg1, arg2)".
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/**
 * Component arguments enter text() only as their getString value, so their styles are lost,
 * whereas Minecraft keeps them as styled parts of the translated text.
 */
public final class TranslatableContents implements ComponentContents {
    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }

    @Nullable
    public String getFallback() { return fallback; }

    public Object[] getArgs() { return args; }

    @Override
    public String text() {
        if (args.length == 0) return key;
        return key + "(" + Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a))
            .collect(Collectors.joining(", ")) + ")";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Objects.equals(t.fallback, fallback) && Arrays.equals(t.args, args);
    }

    @Override
    public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }

    @Override
    public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
