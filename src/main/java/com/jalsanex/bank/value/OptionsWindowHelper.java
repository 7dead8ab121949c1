/*
 * Builds the three-wheel province, city and area picker window from nested maps and hands it the
 * callback for the confirmed choice.
 */
package com.jalsanex.bank.value;

import android.app.Activity;

import com.jalsanex.bank.views.roller.CharacterPickerWindow;

import java.util.List;
import java.util.Map;

/**
 * Makes the region picker for a map of province to city to areas.
 */
public class OptionsWindowHelper {

    public static CharacterPickerWindow builder(Activity activity, Map<String, Map<String, List<String>>> data,
                                                OnOptionsSelectListener listener) {
        return new CharacterPickerWindow(activity, data, listener);
    }

    public interface OnOptionsSelectListener {
        /**
         * Called once when confirm is pressed, with the three selected names. A wheel with no
         * selection gives an empty string.
         */
        void onOptionsSelect(String province, String city, String area);
    }
}
