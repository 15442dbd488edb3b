// Stand-in for net.yslibrary.keyboardvisibilityevent:keyboardvisibilityevent 3.x
// (KeyboardVisibilityEvent). The registry serves only 2.3.0, which lacks the
// (Activity, LifecycleOwner, listener) form the app uses. Written from this app's calls only; it is
// not the library's code.
// Watches the activity's content view on every layout: when the visible part of the window is
// shorter than the content by more than 15% of the screen, the soft keyboard counts as open. The
// listener is told the current state at once and then on each change, until the lifecycle owner is
// destroyed.
package net.yslibrary.android.keyboardvisibilityevent;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class KeyboardVisibilityEvent {

    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    private KeyboardVisibilityEvent() {
    }

    public static void setEventListener(Activity activity, LifecycleOwner lifecycleOwner,
            final KeyboardVisibilityEventListener listener) {
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        final View root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private Boolean wasOpen = null;

                    @Override
                    public void onGlobalLayout() {
                        boolean open = isKeyboardOpen(root);
                        if (wasOpen == null || open != wasOpen) {
                            wasOpen = open;
                            listener.onVisibilityChanged(open);
                        }
                    }
                };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        layoutListener.onGlobalLayout();
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
            }
        });
    }

    private static boolean isKeyboardOpen(View root) {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = root.getRootView().getHeight();
        int hidden = screenHeight - visible.bottom;
        return screenHeight > 0 && hidden > screenHeight * KEYBOARD_MIN_HEIGHT_RATIO;
    }
}
