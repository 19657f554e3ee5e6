/*
 * Checks that ClearEditText shows its clear control as the right compound drawable once the
 * focused field holds text. A tap far from the control leaves the text alone. A tap inside the
 * control's area empties the field and removes the drawable again.
 */
package com.cydavio.library.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClearEditTextTest {

    /**
     * Sends a down event and then an up event at x, halfway down the view, so the widget sees one
     * complete tap.
     */
    private void tap(ClearEditText edit, float x) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, edit.getHeight() / 2f, 0));
        }
    }

    @Test
    public void clearControlShowsWithTextAndATapOnItClears() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClearEditText edit = new ClearEditText(activity);
        activity.setContentView(edit);
        edit.requestFocus();
        // Idling the main looper lets layout and the focus change run, so width, padding and
        // drawables belong to a laid-out, focused view before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(edit.getCompoundDrawables()[2]);
        edit.setText("13800000001");
        assertNotNull(edit.getCompoundDrawables()[2]);
        tap(edit, 1);
        assertEquals("13800000001", edit.getText().toString());
        // The last pixel left of the right padding, inside the area where the right drawable is
        // laid out; the tap at x = 1 sits at the far left and must not clear.
        tap(edit, edit.getWidth() - edit.getPaddingRight() - 1);
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }
}
