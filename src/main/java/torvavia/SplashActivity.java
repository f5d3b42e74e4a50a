/*
 * Runs a splash activity whose only overridden callback, onResume, hands off to managed code
 * through a native method registered in the static block; the other callbacks keep
 * AppCompatActivity's behavior. The constructors activate the managed peer, and refList keeps
 * objects added from the managed side reachable.
 */
package torvavia;

public class SplashActivity
	extends androidx.appcompat.app.AppCompatActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResume:()V:GetOnResumeHandler\n" +
			"";
		mono.android.Runtime.register ("panelapp.Droid.SplashActivity, panelapp.Android", SplashActivity.class, __md_methods);
	}


	public SplashActivity ()
	{
		super ();
		if (getClass () == SplashActivity.class)
			mono.android.TypeManager.Activate ("panelapp.Droid.SplashActivity, panelapp.Android", "", this, new java.lang.Object[] {  });
	}

	public SplashActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		// Activation is skipped for subclasses, and the int is described by its managed type name.
		if (getClass () == SplashActivity.class)
			mono.android.TypeManager.Activate ("panelapp.Droid.SplashActivity, panelapp.Android", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// The list is created on the first added reference; clearing empties it but keeps it.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
