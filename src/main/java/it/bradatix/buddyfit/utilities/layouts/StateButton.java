package it.bradatix.buddyfit.utilities.layouts;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/**
 * A button with an active state: while inactive a tap does nothing. The screens colour each state
 * themselves.
 */
public class StateButton extends MaterialButton {

    private boolean active = true;

    public StateButton(Context context) {
        super(context);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean performClick() {
        return active && super.performClick();
    }
}
