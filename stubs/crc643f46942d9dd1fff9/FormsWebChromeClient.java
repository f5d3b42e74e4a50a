package crc643f46942d9dd1fff9;

/** Stand-in for the Xamarin.Forms web chrome client (not served by any registry): a plain WebChromeClient. */
public class FormsWebChromeClient extends android.webkit.WebChromeClient {
}
