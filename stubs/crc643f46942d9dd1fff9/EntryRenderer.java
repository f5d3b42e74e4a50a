/*
 * Unlike the Xamarin.Forms Java wrapper, these constructors never call `TypeManager.Activate`, so
 * building one records nothing.
 */
package crc643f46942d9dd1fff9;

/** Stand-in for the Xamarin.Forms entry renderer (not served by any registry): a plain view. */
public class EntryRenderer extends android.view.View {
    public EntryRenderer(android.content.Context context) {
        super(context);
    }

    public EntryRenderer(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public EntryRenderer(android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
