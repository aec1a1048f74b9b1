// Stand-in for the Toasty library, which no registry here serves: each call shows a plain Toast
// with the message. Only the calls the app makes.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Unlike these, the library's toasts carry colour and icon.
 */
public class Toasty {
    public static Toast info(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
