/*
 * Builds two kinds of dialog and returns them unshown, leaving show() to the caller.
 */
package com.cydavio.library.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

public class DialogUtil {

    /**
     * 无标题，内容为view的对话框
     */
    public static Dialog createCustomDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        // Window features must be requested before content is set, so this order is required.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 带确定、取消按钮的提示对话框
     */
    public static Dialog createDialog(Context context, String message, DialogInterface.OnClickListener ok,
                                      DialogInterface.OnClickListener cancel) {
        // Either listener may be null; AlertDialog buttons dismiss the dialog on click in any
        // case.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", ok)
                .setNegativeButton("取消", cancel)
                .create();
    }
}
