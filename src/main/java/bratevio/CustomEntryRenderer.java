/*
 * Java peer for a managed renderer type: the static block registers the managed type name with the
 * Mono runtime, and each constructor calls the matching superclass constructor and then creates
 * the managed counterpart. The reference list keeps Java objects reachable on the runtime's behalf
 * until it clears them.
 */
package bratevio;

public class CustomEntryRenderer
	extends crc643f46942d9dd1fff9.EntryRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// With an empty method table, no Java method here forwards to native code, so all view
		// behaviour comes from the superclass.
		__md_methods = "";
		mono.android.Runtime.register ("panelapp.Droid.Renderers.CustomEntryRenderer, panelapp.Android", CustomEntryRenderer.class, __md_methods);
	}


	public CustomEntryRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		// Activation runs only when this exact class is constructed, not a subclass. The second
		// string lists the managed parameter types, in the same order as the argument array.
		if (getClass () == CustomEntryRenderer.class)
			mono.android.TypeManager.Activate ("panelapp.Droid.Renderers.CustomEntryRenderer, panelapp.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public CustomEntryRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == CustomEntryRenderer.class)
			mono.android.TypeManager.Activate ("panelapp.Droid.Renderers.CustomEntryRenderer, panelapp.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public CustomEntryRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == CustomEntryRenderer.class)
			mono.android.TypeManager.Activate ("panelapp.Droid.Renderers.CustomEntryRenderer, panelapp.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	/**
	 * Filled by monodroidAddReference. It is created only on the first add, so it stays null until
	 * then.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// The null check covers a clear that comes before any reference was added.
		if (refList != null)
			refList.clear ();
	}
}
