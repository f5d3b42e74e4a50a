/*
 * Unlike the Xamarin.Forms Java wrapper, these constructors never call `TypeManager.Activate`, so
 * building one records nothing.
 */
package crc643f46942d9dd1fff9;

/** Stand-in for the Xamarin.Forms web view renderer (not served by any registry): a plain view. */
public class WebViewRenderer extends android.view.View {
    public WebViewRenderer(android.content.Context context) {
        super(context);
    }

    public WebViewRenderer(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewRenderer(android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
