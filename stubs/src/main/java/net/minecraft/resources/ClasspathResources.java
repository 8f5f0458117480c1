// Stand-in helper (no counterpart in Minecraft): finds the JSON files under data/ or assets/ on the classpath,
// in place of the game's resource manager (tags, recipes, dimension files).
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClasspathResources {
    private static final Map<String, Map<ResourceLocation, JsonElement>> CACHE = new ConcurrentHashMap<>();

    private ClasspathResources() {}

    /**
     * Every {@code <kind>/<namespace>/<dir>/<path>.json} on the classpath (kind is "data" or "assets"), keyed by
     * {@code namespace:path}; the first file found for an id wins. Results are cached (the classpath does not change).
     */
    public static Map<ResourceLocation, JsonElement> listJson(String kind, String dir) {
        // The game's resource manager reads its packs again on every data reload, but here the
        // first scan for a kind and directory is kept for the life of the JVM, so a file changed
        // or added later is never seen.
        return CACHE.computeIfAbsent(kind + "|" + dir, k -> scan(kind, dir));
    }

    private static Map<ResourceLocation, JsonElement> scan(String kind, String dir) {
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        for (String root : roots(kind)) {
            if (root.endsWith(".jar")) scanJar(root, kind, dir, out);
            else scanDir(Paths.get(root), kind, dir, out);
        }
        return out;
    }

    private static Set<String> roots(String kind) {
        Set<String> roots = new LinkedHashSet<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = ClasspathResources.class.getClassLoader();
            Enumeration<URL> urls = loader.getResources(kind);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    roots.add(Paths.get(url.toURI()).getParent().toString());
                } else if ("jar".equals(url.getProtocol())) {
                    roots.add(new File(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()).getPath());
                }
            }
        } catch (Exception e) {
            // fall back to the class path entries below
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty() && new File(entry).exists()) roots.add(new File(entry).getPath());
        }
        return roots;
    }

    private static void scanDir(Path root, String kind, String dir, Map<ResourceLocation, JsonElement> out) {
        Path base = root.resolve(kind);
        if (!Files.isDirectory(base)) return;
        try (Stream<Path> namespaces = Files.list(base)) {
            for (Path nsDir : (Iterable<Path>) namespaces::iterator) {
                Path d = nsDir.resolve(dir);
                if (!Files.isDirectory(d)) continue;
                String ns = nsDir.getFileName().toString();
                try (Stream<Path> files = Files.walk(d)) {
                    for (Path f : (Iterable<Path>) files::iterator) {
                        String rel = d.relativize(f).toString().replace(File.separatorChar, '/');
                        if (!rel.endsWith(".json")) continue;
                        ResourceLocation id = ResourceLocation.tryBuild(ns, rel.substring(0, rel.length() - 5));
                        // A later copy of an id is dropped, tag files included, whereas the game
                        // merges the values of a tag file found in several packs unless one of
                        // them sets replace.
                        if (id != null && !out.containsKey(id)) {
                            try (InputStream in = Files.newInputStream(f)) {
                                out.put(id, parse(in));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + base, e);
        }
    }

    private static void scanJar(String jar, String kind, String dir, Map<ResourceLocation, JsonElement> out) {
        try (JarFile file = new JarFile(jar)) {
            for (JarEntry entry : (Iterable<JarEntry>) file.stream()::iterator) {
                String name = entry.getName();
                if (!name.startsWith(kind + "/") || !name.endsWith(".json")) continue;
                String rest = name.substring(kind.length() + 1);
                int slash = rest.indexOf('/');
                if (slash < 0 || !rest.startsWith(dir + "/", slash + 1)) continue;
                String ns = rest.substring(0, slash);
                String path = rest.substring(slash + 1 + dir.length() + 1, rest.length() - 5);
                ResourceLocation id = ResourceLocation.tryBuild(ns, path);
                if (id != null && !out.containsKey(id)) {
                    try (InputStream in = file.getInputStream(entry)) {
                        out.put(id, parse(in));
                    }
                }
            }
        } catch (IOException e) {
            // not a readable jar: nothing from it
        }
    }

    private static JsonElement parse(InputStream in) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }
}
