// Stand-in for com.kevalpatel2106:ruler-picker (RulerValuePickerListener), which the Maven registry
// does not serve. Written from this app's calls only; it is not the library's code.
package com.kevalpatel2106.rulerpicker;

public interface RulerValuePickerListener {

    /** The value the ruler settled on (after a drag ends, or after selectValue). */
    void onValueChange(int selectedValue);

    /** The value under the indicator while the ruler is being dragged. */
    void onIntermediateValueChange(int selectedValue);
}
