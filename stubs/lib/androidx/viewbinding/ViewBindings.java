// Stand-in for androidx.databinding:viewbinding (androidx.viewbinding.ViewBindings), which the Maven
// registry does not serve. Balloon's generated bindings call findChildViewById. Written for this
// app; it is not the library's code.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** Look-ups used by generated bindings. */
public class ViewBindings {
    private ViewBindings() {}

    /** The direct child of [rootView] with the id, or null (the root itself is not a candidate). */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                @SuppressWarnings("unchecked") T found = (T) view;
                return found;
            }
        }
        return null;
    }
}
