/*
 * Java peer for a managed web view renderer: the static block registers the managed type name with
 * the Mono runtime, and each constructor passes its arguments to the superclass and then activates
 * the managed object. The lazily created reference list holds Java objects for the runtime until
 * it clears them.
 */
package bratevio;

public class CustomWebViewRenderer
	extends crc643f46942d9dd1fff9.WebViewRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = "";
		// No method bindings are registered, so the superclass's Java code handles every call.
		mono.android.Runtime.register ("panelapp.Droid.Renderers.CustomWebViewRenderer, panelapp.Android", CustomWebViewRenderer.class, __md_methods);
	}


	public CustomWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		// The exact-class check skips activation when a subclass is constructed. The signature
		// string for three arguments ends with the managed type for the int, matching defStyle in
		// the array.
		if (getClass () == CustomWebViewRenderer.class)
			mono.android.TypeManager.Activate ("panelapp.Droid.Renderers.CustomWebViewRenderer, panelapp.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public CustomWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == CustomWebViewRenderer.class)
			mono.android.TypeManager.Activate ("panelapp.Droid.Renderers.CustomWebViewRenderer, panelapp.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public CustomWebViewRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == CustomWebViewRenderer.class)
			mono.android.TypeManager.Activate ("panelapp.Droid.Renderers.CustomWebViewRenderer, panelapp.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	/**
	 * Stays null until the first reference is added; clearing empties it but keeps the list for
	 * reuse.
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
		// If nothing was ever added, there is nothing to clear.
		if (refList != null)
			refList.clear ();
	}
}
