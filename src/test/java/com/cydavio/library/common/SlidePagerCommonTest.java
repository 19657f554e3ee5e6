/*
 * Tests that SlidePagerCommon keeps a ViewPager, a three-button RadioGroup and a cursor ImageView
 * in step. setUp builds the layout by hand and registers the group and cursor. Each test then
 * builds the pager from either views or fragments and runs the same checks: paging checks the
 * matching button and moves the cursor to its left edge, and clicking a button pages back.
 */
package com.cydavio.library.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidePagerCommonTest {

    private FragmentActivity activity;
    private final RadioButton[] radios = new RadioButton[3];
    private ImageView cursor;
    private ViewPager pager;
    private SlidePagerCommon common;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        RadioGroup group = new RadioGroup(activity);
        group.setOrientation(RadioGroup.HORIZONTAL);
        // IDs are kept in button order, and the checks expect button i to match page i.
        Integer[] ids = new Integer[3];
        for (int i = 0; i < 3; i++) {
            radios[i] = new RadioButton(activity);
            radios[i].setId(ids[i] = View.generateViewId());
            // Width 0 with weight 1 gives three equal columns, so the third button's left edge is
            // greater than 0 after layout.
            group.addView(radios[i], new RadioGroup.LayoutParams(0, 60, 1));
        }
        cursor = new ImageView(activity);
        pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        root.addView(group);
        root.addView(cursor, 100, 10);
        root.addView(pager, -1, 300);
        activity.setContentView(root);
        common = new SlidePagerCommon(activity);
        common.addSlideRadioId(group, ids);
        common.addCursor(cursor);
    }

    /**
     * Plays the cursor's current animation from start time 0, samples it at 1000 ms, and returns
     * the X translation from the resulting matrix.
     */
    private float cursorEndX() {
        Animation animation = cursor.getAnimation();
        animation.initialize(0, 0, 0, 0);
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        animation.getTransformation(1000, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    private void pageAndRadioMoveTogether() {
        // Idling the main looper lets layout run, so getLeft returns real positions before they
        // are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(radios[0].isChecked());
        pager.setCurrentItem(2);
        assertTrue(radios[2].isChecked());
        assertTrue(radios[2].getLeft() > 0);
        // The cursor is expected to end exactly at the checked button's left edge (delta 0).
        assertEquals(radios[2].getLeft(), cursorEndX(), 0);
        // Goes the other way: a button click must move the pager.
        radios[1].performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(radios[1].getLeft(), cursorEndX(), 0);
    }

    @Test
    public void viewPagesFollowTheRadioGroupAndMoveTheCursor() {
        common.buildViewPager(pager, new View(activity), new View(activity), new View(activity));
        pageAndRadioMoveTogether();
    }

    @Test
    public void fragmentPagesFollowTheRadioGroup() {
        Fragment[] pages = {new Fragment(), new Fragment(), new Fragment()};
        common.buildViewPager(activity.getSupportFragmentManager(), pager, pages);
        pageAndRadioMoveTogether();
        // Lets the fragment adapter's pending work finish before visibility hints are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pages[1].isAdded() && pages[1].getUserVisibleHint());
        assertFalse(pages[2].getUserVisibleHint());
    }
}
