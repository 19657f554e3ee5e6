/*
 * Checks CustomDialog: the loading dialog stays up when back is pressed. The builder's dialog
 * shows title, message and an item list, and each of its three buttons dismisses the dialog and
 * calls its own listener. Every listener appends its name plus the index it receives to heard, so
 * one final list shows which listeners ran, in what order and with what index.
 */
package com.ralrevik.ledong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevik.ledong.utils.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    /**
     * One list for the whole test, so the calls from every dialog are kept in order.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private DialogInterface.OnClickListener report(String name) {
        // For example, a click on the second item records "item1".
        return (dialog, which) -> heard.add(name + which);
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void loadingDialogIsNotCancelable() {
        Dialog loading = CustomDialog.createLoadingDialog(activity);
        loading.show();
        loading.onBackPressed();
        assertTrue(loading.isShowing());
    }

    @Test
    public void builderShowsTitleMessageItemsAndThreeButtonsThatDismissAndReport() {
        Dialog dialog = new CustomDialog.Builder(activity).setTitle("提示").setMessage("确认退出？")
                .setItems(new String[]{"相册", "拍照"}, report("item")).show();
        assertEquals("提示", text(dialog, R.id.title_tv));
        assertEquals("确认退出？", text(dialog, R.id.message_tv));
        // The item list is found as the content layout's child at index 1.
        ListView items = (ListView) ((ViewGroup) dialog.findViewById(R.id.content_ll)).getChildAt(1);
        items.performItemClick(null, 1, 1);
        assertFalse(dialog.isShowing());

        // A new dialog is built for each button because every click dismisses the dialog it
        // belongs to; all three buttons must be visible each time.
        for (int id : new int[]{R.id.positive_btn, R.id.neutral_btn, R.id.negative_btn}) {
            dialog = new CustomDialog.Builder(activity).setPositiveButton("确定", report("positive"))
                    .setNeutralButton("稍后", report("neutral")).setNegativeButton("取消", report("negative")).show();
            for (int shown : new int[]{R.id.positive_ll, R.id.neutral_ll, R.id.negative_ll}) {
                assertEquals(View.VISIBLE, dialog.findViewById(shown).getVisibility());
            }
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        // Each button passed 0 as which to its listener.
        assertEquals("[item1, positive0, neutral0, negative0]", heard.toString());
        // At this point dialog is the last one built, the one whose negative button was clicked.
        assertEquals("稍后", text(dialog, R.id.neutral_btn));
    }
}
