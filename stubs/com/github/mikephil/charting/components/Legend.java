// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting, not served here). The screens
// only switch it off, so the stand-in chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
