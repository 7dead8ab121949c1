/*
 * Builds the nested map the region picker needs from the zone table. It queries through SQUtils by
 * code prefix: the first two characters of each top-level code, then the first four of each
 * second-level code. LinkedHashMap keeps the names in query order.
 */
package com.jalsanex.bank.value;

import android.app.Activity;

import com.jalsanex.bank.signup.Result;
import com.jalsanex.bank.signup.SQUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The local zone table as province, then city, then area names.
 */
public class ZoneArrayData {
    private final SQUtils sqUtils;

    public ZoneArrayData(Activity activity) {
        sqUtils = new SQUtils(activity, "zone");
    }

    public Map<String, Map<String, List<String>>> getAll() {
        Map<String, Map<String, List<String>>> all = new LinkedHashMap<>();
        for (Result sheng : sqUtils.findSheng("zone")) {
            Map<String, List<String>> cities = new LinkedHashMap<>();
            // substring throws if a code is shorter than two characters, so codes must keep the
            // six-digit form.
            for (Result shi : sqUtils.findShi(sheng.getCode().substring(0, 2), "zone")) {
                // If the prefix query also returns the parent's own row, this equality check keeps
                // it out of its own child list. The same check is made for areas below.
                if (shi.getCode().equals(sheng.getCode())) continue;
                List<String> areas = new ArrayList<>();
                for (Result qu : sqUtils.findQu(shi.getCode().substring(0, 4), "zone")) {
                    if (!qu.getCode().equals(shi.getCode())) areas.add(qu.getName());
                }
                cities.put(shi.getName(), areas);
            }
            all.put(sheng.getName(), cities);
        }
        return all;
    }
}
