// Stand-in for net.yslibrary.keyboardvisibilityevent:keyboardvisibilityevent 3.x
// (KeyboardVisibilityEventListener). The registry serves only 2.3.0, which lacks the
// (Activity, LifecycleOwner, listener) form the app uses. Written from this app's calls only; it is
// not the library's code.
package net.yslibrary.android.keyboardvisibilityevent;

public interface KeyboardVisibilityEventListener {

    void onVisibilityChanged(boolean isOpen);
}
