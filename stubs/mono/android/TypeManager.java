package mono.android;

import java.util.Arrays;

/** Stand-in for the Mono runtime's TypeManager: records each peer activation with its signature. */
public final class TypeManager {
    private TypeManager() {}

    /**
     * Only records a line, unlike Mono's `TypeManager`, which creates the managed peer for the
     * instance.
     */
    public static void Activate(String typeName, String signature, Object instance, Object[] args) {
        Runtime.record("Activate " + typeName.substring(0, typeName.indexOf(',')) + " [" + signature + "] "
                + Arrays.deepToString(args));
    }
}
