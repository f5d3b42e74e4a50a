package mono.android;

import java.io.File;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Mono runtime (not the real one, which no registry serves, and without the
 * managed app). register binds every n_* native method that a wrapper lists to one dispatcher
 * through libmonostub (runtime.c). The dispatcher prints and records the call, then runs the
 * wrapper's Java base method, as a managed override that calls base does.
 */
public final class Runtime {
    /** Every call that reached the runtime, as printed. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private static final Map<Class<?>, String> managedTypes = new ConcurrentHashMap<>();

    static {
        // A native library binds to one class loader, and Robolectric gives each sandbox its own:
        // every loader of this class loads its own copy.
        try (InputStream in = Runtime.class.getResourceAsStream("libmonostub.so")) {
            File copy = File.createTempFile("monostub", ".so");
            copy.deleteOnExit();
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.load(copy.getAbsolutePath());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Runtime() {}

    private static native int bind(Class<?> type, String name, String signature, int arity);

    public static void register(String managedType, Class<?> type, String methods) {
        managedTypes.put(type, managedType.substring(0, managedType.indexOf(',')));
        for (String line : methods.split("\n")) {
            if (line.isEmpty()) continue;
            String[] parts = line.split(":");
            int arity = MethodType.fromMethodDescriptorString(parts[1], type.getClassLoader()).parameterCount();
            if (bind(type, parts[0], parts[1], arity) != 0) {
                throw new IllegalStateException("Could not bind " + type.getName() + "." + parts[0]);
            }
        }
    }

    static void record(String call) {
        calls.add(call);
        System.out.println("[mono] " + call);
    }

    private static StackWalker.StackFrame nativeFrame() {
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(frames -> frames.filter(f -> f.getMethodName().startsWith("n_")).findFirst().get());
    }

    /** The JNI signature of the n_* method being dispatched; runtime.c reads its parameter types. */
    static String signature() {
        return nativeFrame().getDescriptor();
    }

    /**
     * Mono sends these calls to the managed overrides of the app's types. Here no managed code
     * runs: every call is recorded and then always goes to the Java superclass method of the same
     * name and type, whether or not a managed override would call base.
     */
    static void dispatch(Object self, Object[] args) throws Throwable {
        StackWalker.StackFrame frame = nativeFrame();
        Class<?> type = frame.getDeclaringClass();
        String name = frame.getMethodName().substring(2);
        String text = Arrays.deepToString(args);
        record(managedTypes.get(type) + "." + name + "(" + text.substring(1, text.length() - 1) + ")");
        MethodType methodType = frame.getMethodType();
        MethodHandles.privateLookupIn(type, MethodHandles.lookup())
                .findSpecial(type.getSuperclass(), name, methodType, type)
                .bindTo(self)
                .invokeWithArguments(args);
    }
}
