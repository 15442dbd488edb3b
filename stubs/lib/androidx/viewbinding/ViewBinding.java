// Stand-in for androidx.databinding:viewbinding (androidx.viewbinding.ViewBinding), which the Maven
// registry does not serve (Google's repository only). Balloon 1.4.7 names it at run time; only the
// interface is needed. Written for this app; it is not the library's code.
package androidx.viewbinding;

import android.view.View;

/** A generated binding of a layout: its root view. */
public interface ViewBinding {
    View getRoot();
}
