package engine;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * STAND-IN for the host's Toast.makeText as it is for an app that targets SDK 28, as this one
 * does: the toast comes with the platform's text view, which the app recolours through
 * getView(). Robolectric's own makeText leaves the view out.
 */
@Implements(Toast.class)
public class ShadowTargetToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        View view = LayoutInflater.from(context).inflate(
                Resources.getSystem().getIdentifier("transient_notification", "layout", "android"), null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        toast.setView(view);
        ReflectionHelpers.setField(Shadow.extract(toast), "text", text.toString());
        return toast;
    }
}
