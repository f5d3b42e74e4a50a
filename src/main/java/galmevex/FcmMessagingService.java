/*
 * Acts as the Java side of a Firebase messaging service whose handling runs in managed .NET code.
 * The static block registers the native methods with the Mono runtime, and the two callbacks pass
 * incoming messages and new tokens straight to them. refList holds objects added from the managed
 * side so Java keeps them reachable until cleared.
 */
package galmevex;

public class FcmMessagingService
	extends com.google.firebase.messaging.FirebaseMessagingService
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onMessageReceived:(Lcom/google/firebase/messaging/RemoteMessage;)V:GetOnMessageReceived_Lcom_google_firebase_messaging_RemoteMessage_Handler\n" +
			"n_onNewToken:(Ljava/lang/String;)V:GetOnNewToken_Ljava_lang_String_Handler\n" +
			"";
		mono.android.Runtime.register ("panelapp.Droid.Services.FcmMessagingService, panelapp.Android", FcmMessagingService.class, __md_methods);
	}


	public FcmMessagingService ()
	{
		super ();
		// The managed peer is activated here only when the runtime class is exactly this one, not
		// a subclass.
		if (getClass () == FcmMessagingService.class)
			mono.android.TypeManager.Activate ("panelapp.Droid.Services.FcmMessagingService, panelapp.Android", "", this, new java.lang.Object[] {  });
	}


	public void onMessageReceived (com.google.firebase.messaging.RemoteMessage message)
	{
		// No Firebase default handling runs first; the managed handler gets the message as is.
		n_onMessageReceived (message);
	}

	private native void n_onMessageReceived (com.google.firebase.messaging.RemoteMessage message);


	public void onNewToken (java.lang.String token)
	{
		n_onNewToken (token);
	}

	private native void n_onNewToken (java.lang.String token);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first added reference; clearing empties it but keeps it.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
