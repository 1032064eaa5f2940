// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting, not served here). The
// screens only switch it off, so the stand-in chart draws no description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
