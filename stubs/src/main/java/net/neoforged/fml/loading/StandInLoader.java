// Stand-in for FML's loading of a mod: boots the vanilla content, finds the @Mod class on the
// classpath, constructs it with the mod bus, registers its @EventBusSubscriber classes, fires the
// registry, capability, payload, config, setup and client events, and (main) prints every registry.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.CapabilityHooks;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInLoader {
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    /** Registries fired first, in this order; the others follow in the order they were created. */
    private static final List<String> FIRST_REGISTRIES = List.of(
            "neoforge:attachment_types", "neoforge:fluid_type", "minecraft:data_component_type",
            "minecraft:sound_event", "minecraft:mob_effect", "minecraft:fluid", "minecraft:block", "minecraft:item");

    private static boolean loaded;
    private static RuntimeException failure;
    private static Dist dist;
    private static IEventBus modBus;
    private static final List<ModContainer> CONTAINERS = new ArrayList<>();

    private StandInLoader() {
    }

    /** Prints every registry with its entries after loading. */
    public static void main(String[] args) {
        load();
        for (Registry<?> registry : registries()) {
            Set<String> ids = new TreeSet<>();
            registry.keySet().forEach(id -> ids.add(id.toString()));
            System.out.println(registry.key().location() + " (" + ids.size() + " entries)");
            ids.forEach(id -> System.out.println("  " + id));
        }
    }

    /** Loads the mod once per JVM; later calls return at once (or rethrow the first failure). */
    public static synchronized void load() {
        if (failure != null) {
            throw failure;
        }
        if (loaded) {
            return;
        }
        try {
            doLoad();
            loaded = true;
        } catch (RuntimeException e) {
            failure = e;
            throw e;
        }
    }

    /** The side the stand-in runs as: CLIENT (single player, the default) or DEDICATED_SERVER (system property standin.dist). */
    public static Dist getDist() {
        if (dist == null) {
            dist = System.getProperty("standin.dist", "client").equalsIgnoreCase("dedicated_server")
                    ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        }
        return dist;
    }

    /** The mod bus the mods were constructed with (null before load()). */
    public static IEventBus getModBus() {
        return modBus;
    }

    private static void doLoad() {
        Bootstrap.bootStrap();
        forceInit(NeoForgeRegistries.class);
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();

        List<Class<?>> candidates = scanClasspath();
        // Candidates come sorted by class name, so mods are constructed in that order rather than
        // by the dependency order FML derives from the mods' metadata.
        for (Class<?> type : candidates) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                // Every mod gets the one shared modBus here, whereas FML gives each mod container
                // its own event bus.
                ModContainer container = new ModContainer(mod.value(), modBus);
                CONTAINERS.add(container);
                ModList.get().addContainer(container);
                construct(type, container);
            }
        }
        if (CONTAINERS.isEmpty()) {
            throw new IllegalStateException("No @Mod class found on the classpath");
        }
        for (Class<?> type : candidates) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // Here a non-empty modid only requires that mod to be loaded; in FML it names the mod
            // that owns the subscriber, and the class is registered only for that mod.
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(getDist())
                    && (subscriber.modid().isEmpty() || ModList.get().isLoaded(subscriber.modid()))) {
                registerSubscriber(type);
            }
        }

        fireRegistryEvents();
        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        CapabilityHooks.registerVanillaProviders(capabilities);
        modBus.post(capabilities);
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ModContainer container : CONTAINERS) {
            for (ModConfig config : container.getConfigs()) {
                // No config file is read: each registered spec is just marked loaded before common
                // setup, whereas NeoForge loads the values from the files.
                config.getSpec().setLoaded();
            }
        }
        modBus.post(new FMLCommonSetupEvent());
        if (getDist().isClient()) {
            // Client-only events follow straight after common setup in one pass; with standin.dist
            // set to dedicated_server none of them is posted.
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new RegisterMenuScreensEvent());
            modBus.post(new RegisterColorHandlersEvent.Block());
            modBus.post(new RegisterColorHandlersEvent.Item());
            modBus.post(new RegisterItemDecorationsEvent());
        }
    }

    private static void construct(Class<?> type, ModContainer container) {
        // Uses the first public constructor, in getConstructors order, whose parameters are all
        // IEventBus, ModContainer or Dist, filled with the shared bus, this mod's container and
        // getDist(); a constructor with any other parameter type is passed over.
        for (Constructor<?> ctor : type.getConstructors()) {
            Class<?>[] params = ctor.getParameterTypes();
            Object[] args = new Object[params.length];
            boolean usable = true;
            for (int i = 0; i < params.length && usable; i++) {
                if (params[i] == IEventBus.class) {
                    args[i] = modBus;
                } else if (params[i] == ModContainer.class) {
                    args[i] = container;
                } else if (params[i] == Dist.class) {
                    args[i] = getDist();
                } else {
                    usable = false;
                }
            }
            if (usable) {
                try {
                    ctor.newInstance(args);
                    return;
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Constructing mod " + container.getModId() + " failed", e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot construct mod " + container.getModId(), e);
                }
            }
        }
        throw new IllegalStateException(type + " has no public constructor taking (IEventBus, ModContainer, Dist)");
    }

    /**
     * Each static @SubscribeEvent method goes to the bus the class's @EventBusSubscriber names (the game bus unless
     * it says MOD); the game bus refuses mod-bus events and the mod bus refuses the others, as NeoForge's buses do.
     */
    private static void registerSubscriber(Class<?> type) {
        IEventBus bus = type.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD
                ? modBus : NeoForge.EVENT_BUS;
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers())) {
                throw new IllegalStateException("@EventBusSubscriber method " + method + " must be static");
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalStateException("@SubscribeEvent method " + method + " must take one Event");
            }
            addListener(bus, annotation, params[0].asSubclass(Event.class), method);
        }
    }

    private static <T extends Event> void addListener(IEventBus bus, SubscribeEvent annotation, Class<T> eventType, Method method) {
        method.setAccessible(true);
        Consumer<T> listener = event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException runtime) {
                    throw runtime;
                }
                if (cause instanceof Error error) {
                    throw error;
                }
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
        bus.addListener(annotation.priority(), annotation.receiveCanceled(), eventType, listener);
    }

    private static void fireRegistryEvents() {
        List<Registry<?>> ordered = new ArrayList<>();
        for (String id : FIRST_REGISTRIES) {
            for (Registry<?> registry : registries()) {
                if (registry.key().location().toString().equals(id)) {
                    ordered.add(registry);
                }
            }
        }
        for (Registry<?> registry : registries()) {
            if (!ordered.contains(registry)) {
                ordered.add(registry);
            }
        }
        for (Registry<?> registry : ordered) {
            // Each RegisterEvent is posted once on the shared mod bus, in the order built above; a
            // registry added to BuiltInRegistries.REGISTRY after registries() was read gets no
            // event.
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        for (DeferredRegister<?> register : DeferredRegister.allCreated()) {
            if (!register.isFilled()) {
                System.err.println("[StandInLoader] DeferredRegister " + register.getNamespace() + " for "
                        + register.getRegistryKey().location() + " created no entries (registry missing or never registered on the mod bus)");
            }
        }
    }

    private static List<Registry<?>> registries() {
        List<Registry<?>> list = new ArrayList<>();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            list.add(registry);
        }
        return list;
    }

    private static void forceInit(Class<?> type) {
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- classpath scan -------------------------------------------------------------------------

    /**
     * Classes (not initialised) on the mods' classpath roots whose class file names the annotation; the same scan
     * as for @Mod, for other hosts that find their own entry points (e.g. JEI's @JeiPlugin classes).
     */
    public static List<Class<?>> findAnnotated(Class<? extends java.lang.annotation.Annotation> annotation) {
        return scanClasspath("L" + annotation.getName().replace('.', '/') + ";");
    }

    /** Classes carrying @Mod or @EventBusSubscriber, from the classpath roots that hold a mod. */
    private static List<Class<?>> scanClasspath() {
        return scanClasspath(MOD_DESC, SUBSCRIBER_DESC);
    }

    private static List<Class<?>> scanClasspath(String... descriptors) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = StandInLoader.class.getClassLoader();
        }
        Set<Path> roots = modRoots(loader);
        Set<String> names = new TreeSet<>();
        for (Path root : roots) {
            try {
                if (Files.isDirectory(root)) {
                    scanDirectory(root, names, descriptors);
                } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                    scanJar(root, names, descriptors);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot scan " + root, e);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                System.err.println("[StandInLoader] cannot load " + name + ": " + e);
            }
        }
        return classes;
    }

    /** Roots with META-INF/neoforge.mods.toml; if there are none, every classpath root outside the Maven repository. */
    private static Set<Path> modRoots(ClassLoader loader) {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                Path root = rootOf(tomls.nextElement());
                if (root != null) {
                    roots.add(root);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (roots.isEmpty()) {
            for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    addClasspathRoot(Paths.get(entry), roots);
                }
            }
        }
        return roots;
    }

    /** Adds a classpath entry outside the Maven repository, following a jar manifest's Class-Path (as surefire writes it). */
    private static void addClasspathRoot(Path entry, Set<Path> roots) {
        if (entry.toString().replace('\\', '/').contains("/.m2/repository/") || !roots.add(entry)) {
            return;
        }
        if (Files.isRegularFile(entry) && entry.toString().endsWith(".jar")) {
            try (JarFile jar = new JarFile(entry.toFile())) {
                String classPath = jar.getManifest() == null ? null
                        : jar.getManifest().getMainAttributes().getValue("Class-Path");
                if (classPath != null) {
                    for (String item : classPath.trim().split("\\s+")) {
                        addClasspathRoot(Paths.get(entry.toUri().resolve(item)), roots);
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                System.err.println("[StandInLoader] cannot read " + entry + ": " + e);
            }
        }
    }

    private static Path rootOf(URL toml) {
        try {
            String url = toml.toString();
            if (url.startsWith("jar:")) {
                return Paths.get(new URI(url.substring(4, url.indexOf("!/"))));
            }
            if (url.startsWith("file:")) {
                return Paths.get(toml.toURI()).getParent().getParent();
            }
        } catch (URISyntaxException | IllegalArgumentException e) {
            System.err.println("[StandInLoader] cannot read " + toml + ": " + e);
        }
        return null;
    }

    private static void scanDirectory(Path root, Set<String> names, String... descriptors) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (file.toString().endsWith(".class") && hasAnnotation(Files.readAllBytes(file), descriptors)) {
                    String relative = root.relativize(file).toString().replace('\\', '/');
                    names.add(relative.substring(0, relative.length() - 6).replace('/', '.'));
                }
            }
        }
    }

    private static void scanJar(Path jarPath, Set<String> names, String... descriptors) throws IOException {
        try (JarFile jar = new JarFile(jarPath.toFile())) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.endsWith(".class") && !name.startsWith("META-INF/")) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        if (hasAnnotation(in.readAllBytes(), descriptors)) {
                            names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        }
    }

    /** Whether the class file's constant pool names one of the annotation descriptors. */
    private static boolean hasAnnotation(byte[] classFile, String... descriptors) {
        // ISO-8859-1 maps each byte to one char, so the descriptor is found as plain text anywhere
        // in the class file, unlike FML's annotation scan; a class that merely references the
        // annotation type, such as in a field type, matches too, and doLoad then filters with
        // getAnnotation.
        String text = new String(classFile, StandardCharsets.ISO_8859_1);
        return Arrays.stream(descriptors).anyMatch(text::contains);
    }
}
