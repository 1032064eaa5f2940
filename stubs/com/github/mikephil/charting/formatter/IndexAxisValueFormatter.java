// Stand-in for MPAndroidChart's IndexAxisValueFormatter (com.github.mikephil.charting, not served
// here): the label of a whole value i is the i-th string; any other value has an empty label.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter extends ValueFormatter {
    private final List<String> mValues;

    public IndexAxisValueFormatter(Collection<String> values) {
        mValues = new ArrayList<>(values);
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index != value || index < 0 || index >= mValues.size()) {
            return "";
        }
        return mValues.get(index);
    }
}
