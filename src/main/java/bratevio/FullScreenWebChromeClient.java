/*
 * Web chrome client whose custom-view callbacks are handled by managed code: both overrides pass
 * their arguments straight to native methods listed in the registration table. Construction
 * activates the managed object, and the reference list works as in the renderers.
 */
package bratevio;

public class FullScreenWebChromeClient
	extends crc643f46942d9dd1fff9.FormsWebChromeClient
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry joins a native method name, its JNI signature and the managed handler getter
		// with colons; entries are separated by newlines.
		__md_methods = "n_onShowCustomView:(Landroid/view/View;Landroid/webkit/WebChromeClient$CustomViewCallback;)V:GetOnShowCustomView_Landroid_view_View_Landroid_webkit_WebChromeClient_CustomViewCallback_Handler\n" +
			"n_onHideCustomView:()V:GetOnHideCustomViewHandler\n" +
			"";
		mono.android.Runtime.register ("panelapp.Droid.Renderers.FullScreenWebChromeClient, panelapp.Android", FullScreenWebChromeClient.class, __md_methods);
	}


	public FullScreenWebChromeClient ()
	{
		super ();
		// The empty signature string matches the parameterless constructor and the empty argument
		// array.
		if (getClass () == FullScreenWebChromeClient.class)
			mono.android.TypeManager.Activate ("panelapp.Droid.Renderers.FullScreenWebChromeClient, panelapp.Android", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onShowCustomView (android.view.View view, android.webkit.WebChromeClient.CustomViewCallback callback)
	{
		// The superclass method is not called here, so showing the view depends entirely on the
		// native handler.
		n_onShowCustomView (view, callback);
	}

	private native void n_onShowCustomView (android.view.View view, android.webkit.WebChromeClient.CustomViewCallback callback);


	@Override
	public void onHideCustomView ()
	{
		// Hiding is forwarded in the same way, with no arguments.
		n_onHideCustomView ();
	}

	private native void n_onHideCustomView ();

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
		if (refList != null)
			refList.clear ();
	}
}
