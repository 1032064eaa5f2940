/*
 * Checks under Robolectric that setting only a pressed stroke colour leaves the pressed-state
 * background with the normal gradient colours.
 */
package app.anim.round;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.cytaria.all.accounting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoundViewHelperTest {

    @Test
    public void aPressedStrokeAloneKeepsTheNormalGradient() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The attributes give a red-to-blue gradient and a 2px stroke. Only the pressed stroke
        // colour is set; there is no pressed fill or pressed gradient.
        RoundViewHelper helper = new RoundViewHelper(view, view.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rtv_gradientStartColor, "#FF0000")
                .addAttribute(R.attr.rtv_gradientEndColor, "#0000FF")
                .addAttribute(R.attr.rtv_strokeWidth, "2px")
                .addAttribute(R.attr.rtv_pressedStrokeColor, "#000000")
                .build());
        helper.updateBackground();
        // After pressing, getCurrent must return helper.pressedDrawable, and that drawable must
        // still carry the red and blue pair from the normal gradient.
        view.setPressed(true);
        GradientDrawable current = (GradientDrawable) view.getBackground().getCurrent();
        assertSame(helper.pressedDrawable, current);
        assertArrayEquals(new int[]{Color.RED, Color.BLUE}, current.getColors());
    }
}
