package mono.android;

/** Stand-in for the Mono runtime's peer interface: references the managed side keeps alive. */
public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
