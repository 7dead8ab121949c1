/*
 * Builds its view in code: a confirm text above three equal-width LoopView wheels. provinces fixes
 * the top wheel's order from the map's key order. Selecting a province refills the city wheel and
 * then the areas of its first city. Selecting a city refills the area wheel. Confirm reads each
 * wheel's current item and dismisses the window.
 */
package com.jalsanex.bank.views.roller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsanex.bank.value.OptionsWindowHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A window of three linked wheels: province, its cities, the city's areas. Confirm reports the
 * three names chosen.
 */
public class CharacterPickerWindow extends PopupWindow {
    private final Map<String, Map<String, List<String>>> data;
    private final LoopView province, city, area;
    private final List<String> provinces;

    public CharacterPickerWindow(Context context, Map<String, Map<String, List<String>>> data,
                                 final OptionsWindowHelper.OnOptionsSelectListener listener) {
        super(context);
        this.data = data;
        // Copying the keys lets a wheel index map back to a province name; with a LinkedHashMap
        // the order matches insertion.
        provinces = new ArrayList<>(data.keySet());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setPadding(24, 24, 24, 24);
        root.addView(confirm);
        LinearLayout wheels = new LinearLayout(context);
        root.addView(wheels);
        province = wheel(context, wheels);
        city = wheel(context, wheels);
        area = wheel(context, wheels);
        province.setArrayList(provinces);
        // Fills city and area for the first province up front, so the wheels are not blank before
        // any scroll.
        if (!provinces.isEmpty()) showCities(0);
        province.setLoopListener(new LoopListener() {
            @Override
            public void onItemSelect(int index) {
                showCities(index);
            }
        });
        city.setLoopListener(new LoopListener() {
            @Override
            public void onItemSelect(int index) {
                showAreas(index);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionsSelect(selected(province), selected(city), selected(area));
                dismiss();
            }
        });
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the window receives touch and key input while shown.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private static LoopView wheel(Context context, LinearLayout parent) {
        LoopView wheel = new LoopView(context);
        // Zero width with weight 1 gives the three wheels equal thirds of the row.
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private static String selected(LoopView wheel) {
        int index = wheel.getSelectedItem();
        // Reads the wheel's arrayList field directly. A negative selection gives an empty string.
        return index < 0 ? "" : wheel.arrayList.get(index);
    }

    private void showCities(int provinceIndex) {
        // Each province change also resets the area wheel to the first city's areas.
        city.setArrayList(new ArrayList<>(data.get(provinces.get(provinceIndex)).keySet()));
        showAreas(0);
    }

    private void showAreas(int cityIndex) {
        Map<String, List<String>> cities = data.get(selected(province));
        List<String> names = new ArrayList<>(cities.keySet());
        // A province with no cities gives the area wheel a null list. cityIndex must be within
        // names.
        area.setArrayList(names.isEmpty() ? null : cities.get(names.get(cityIndex)));
    }

    /** Turns the province wheel to that index (or the last), which then shows its first city and area. */
    public void setSelectOptions(int provinceIndex) {
        if (provinces.isEmpty()) return;
        province.smoothScrollTo(Math.min(provinceIndex, provinces.size() - 1));
    }
}
