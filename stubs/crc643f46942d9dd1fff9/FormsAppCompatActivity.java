/*
 * Unlike the Xamarin.Forms Java wrapper, neither constructor calls `TypeManager.Activate`, so no
 * activation reaches the runtime.
 */
package crc643f46942d9dd1fff9;

/** Stand-in for the Xamarin.Forms activity base (not served by any registry): a plain AppCompatActivity. */
public class FormsAppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    public FormsAppCompatActivity() {
        super();
    }

    public FormsAppCompatActivity(int contentLayoutId) {
        super(contentLayoutId);
    }
}
