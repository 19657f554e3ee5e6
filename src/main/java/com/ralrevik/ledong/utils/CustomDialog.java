/*
 * Builds Dialogs in the cust_dialog style from inflated layouts. A static helper makes a bare
 * loading dialog. Builder inflates one dialog_content layout in its constructor and keeps
 * references to its title, content and footer views. Each setter either changes those views at
 * once or stores an option or listener, and returns the same Builder so calls can be chained.
 * create() wraps the prepared view in a new Dialog, applies the stored options and wires the list
 * and button clicks, each of which dismisses the dialog before calling the caller's listener.
 */
package com.ralrevik.ledong.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevik.ledong.R;

public class CustomDialog {


    /**
     * With false, the loading dialog can be closed neither by the back key nor by touching outside
     * it.
     */
    public static Dialog createLoadingDialog(Context context) {
        return createLoadingDialog(context, false);
    }
    /**
     * The one flag drives both back-key cancel and outside-touch cancel, so true allows both and
     * false blocks both.
     */
    public static Dialog createLoadingDialog(Context context,boolean isCanceled) {

        // Inflated with no parent; setContentView below makes the dialog its container.
        View loadingView = LayoutInflater.from(context).inflate(R.layout.yilepay_include_loading,null);// 得到加载view


        // 创建自定义样式dialog
        final Dialog loadingDialog = new Dialog(context, R.style.cust_dialog);

        loadingDialog.setContentView(loadingView);

        loadingDialog.setCancelable(isCanceled);

        loadingDialog.setCanceledOnTouchOutside(isCanceled);

        return loadingDialog;

    }

    /**
     * Holds the views of one inflated dialog layout together with the options and listeners that
     * create() applies to the Dialog it builds.
     */
    public static class Builder {

        private Context mContext;
        private LinearLayout mTitleLl;
        private TextView mTitleTv;
        private LinearLayout mContentLl;
        private ImageView mFooterLineIv;
        private LinearLayout mNegativeLl;
        private Button mNegativeBtn;
        private LinearLayout mNeutralLl;
        private Button mNeutralBtn;
        private LinearLayout mPositiveLl;
        private Button mPositiveBtn;
        /**
         * Starts as true, so a built dialog can be cancelled by back key and outside touch unless
         * setCancelable(false) is called first.
         */
        private boolean mCancelable = true;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private DialogInterface.OnKeyListener mOnKeyListener;
        /**
         * Item-click listener for the list added by setItems or setAdapter, kept apart from the
         * three button listeners.
         */
        private DialogInterface.OnClickListener mOnClickListener;
        private ListView mItemLv;
        private DialogInterface.OnClickListener mPositiveButtonListener;
        private DialogInterface.OnClickListener mNegativeButtonListener;
        private DialogInterface.OnClickListener mNeutralButtonListener;
        private LinearLayout mFooterLl;
        /**
         * Root of the inflated dialog_content layout; every setter edits views inside it and
         * create() installs it as the dialog's content.
         */
        private View mDialogView;

        /**
         * Every child view is looked up once here, so the setters only act on cached references.
         */
        public Builder(Context context) {
            mContext = context;

            mDialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_content, null);
            mTitleLl = (LinearLayout) mDialogView.findViewById(R.id.title_ll);
            // Title and footer children are found inside their own containers rather than from the
            // root.
            mTitleTv = (TextView) mTitleLl.findViewById(R.id.title_tv);
            mContentLl = (LinearLayout) mDialogView.findViewById(R.id.content_ll);
            mFooterLl = (LinearLayout) mDialogView.findViewById(R.id.footer_ll);
            mFooterLineIv = (ImageView) mDialogView.findViewById(R.id.footer_line_iv);
            mNegativeLl = (LinearLayout) mFooterLl.findViewById(R.id.negative_ll);
            mNegativeBtn = (Button) mFooterLl.findViewById(R.id.negative_btn);
            mNeutralLl = (LinearLayout) mFooterLl.findViewById(R.id.neutral_ll);
            mNeutralBtn = (Button) mFooterLl.findViewById(R.id.neutral_btn);
            mPositiveLl = (LinearLayout) mFooterLl.findViewById(R.id.positive_ll);
            mPositiveBtn = (Button) mFooterLl.findViewById(R.id.positive_btn);
        }

        /**
         * Resolves the string resource and defers to the CharSequence overload.
         */
        public Builder setTitle(int titleId){
            return setTitle(mContext.getString(titleId));
        }

        /**
         * Makes the title row visible before filling in its text.
         */
        public Builder setTitle(CharSequence title){
            mTitleLl.setVisibility(View.VISIBLE);
            mTitleTv.setText(title);
            return this;
        }

        /**
         * Both ints go straight to setTextColor and setBackgroundColor, so they are color values,
         * not resource ids.
         */
        public Builder setTitle(CharSequence title, int titleColor, int titleBgColor){
            mTitleLl.setVisibility(View.VISIBLE);
            mTitleLl.setBackgroundColor(titleBgColor);
            mTitleTv.setText(title);
            mTitleTv.setTextColor(titleColor);
            return this;
        }

        public Builder setMessage(int messageId){
            return setMessage(mContext.getString(messageId));
        }

        /**
         * Each call inflates a new message view and appends it, so two calls show two messages
         * stacked in the content area rather than one replacing the other.
         */
        public Builder setMessage(CharSequence message){
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_content_message, null);
            TextView messageTv = (TextView) view.findViewById(R.id.message_tv);
            messageTv.setText(message);
            mContentLl.addView(view);
            return this;
        }

        /**
         * Appends rather than replaces; a view that already has a parent makes addView throw
         * IllegalStateException.
         */
        public Builder setView(View view){
            mContentLl.addView(view);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener){
            return setPositiveButton(mContext.getString(textId), listener);
        }

        /**
         * Shows the footer, its divider line and this button's slot; the listener is only stored
         * here and is called from the click handler that create() attaches.
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener){
            mFooterLineIv.setVisibility(View.VISIBLE);
            mPositiveButtonListener = listener;
            mFooterLl.setVisibility(View.VISIBLE);
            mPositiveBtn.setText(text);
            mPositiveLl.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener){
            return setNegativeButton(mContext.getString(textId), listener);
        }

        /**
         * Same steps as setPositiveButton, applied to the negative slot.
         */
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener){
            mFooterLineIv.setVisibility(View.VISIBLE);
            mNegativeButtonListener = listener;
            mFooterLl.setVisibility(View.VISIBLE);
            mNegativeBtn.setText(text);
            mNegativeLl.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener){
            return setNeutralButton(mContext.getString(textId), listener);
        }

        /**
         * Same steps as setPositiveButton, applied to the neutral slot.
         */
        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener){
            mFooterLineIv.setVisibility(View.VISIBLE);
            mNeutralButtonListener = listener;
            mFooterLl.setVisibility(View.VISIBLE);
            mNeutralBtn.setText(text);
            mNeutralLl.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * Stored and applied in create(), where true also turns on cancelling by outside touch.
         */
        public Builder setCancelable(boolean cancelable){
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener){
            mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
            mOnDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener){
            mOnKeyListener = onKeyListener;
            return this;
        }

        /**
         * Reads the text array resource and routes it through setItems(CharSequence[]).
         */
        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener){
            return setItems(mContext.getResources().getTextArray(itemsId), listener);
        }

        /**
         * Wraps the items in the platform single-line list item layout and hands off to
         * setAdapter.
         */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener){
            ArrayAdapter<CharSequence> itemAdapter = new ArrayAdapter<CharSequence>(mContext, android.R.layout.simple_list_item_1, items);
            return setAdapter(itemAdapter, listener);
        }

        /**
         * Each call inflates and appends a new ListView, but mItemLv and mOnClickListener keep
         * only the latest, so create() wires clicks on the last list only.
         */
        public Builder setAdapter(BaseAdapter adapter, DialogInterface.OnClickListener listener){
            mOnClickListener = listener;
            mItemLv = (ListView) LayoutInflater.from(mContext).inflate(R.layout.dialog_content_items, null);
            mItemLv.setAdapter(adapter);
            mContentLl.addView(mItemLv);
            return this;
        }

        /**
         * The click handlers attached here read the listener fields when a click happens, not when
         * create() runs.
         */
        public Dialog create(){
            final Dialog dialog = new Dialog(mContext, R.style.cust_dialog);
            dialog.setContentView(mDialogView);
            dialog.setCancelable(mCancelable);
            if(mCancelable){
                dialog.setCanceledOnTouchOutside(true);
            }
            // Passed even when null, which leaves the dialog with no cancel or dismiss listener.
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setOnDismissListener(mOnDismissListener);
            // Only attached when set, so a null key listener leaves the dialog's default key
            // handling in place.
            if(mOnKeyListener!=null) dialog.setOnKeyListener(mOnKeyListener);

            // The list exists only if setItems or setAdapter was called.
            if(mItemLv!=null){
                mItemLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
                        dialog.dismiss();
                        // which is the clicked row's position, so tapping the third row passes 2
                        // to the listener.
                        if(mOnClickListener!=null) mOnClickListener.onClick(dialog, which);
                    }
                });
            }


            // Handlers go on all three buttons even when a slot stays hidden; each one passes 0 as
            // which, so one listener shared by several buttons cannot tell them apart by that
            // argument.
            mPositiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if(mPositiveButtonListener!=null) mPositiveButtonListener.onClick(dialog, 0);
                }
            });

            mNeutralBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if(mNeutralButtonListener!=null) mNeutralButtonListener.onClick(dialog, 0);
                }
            });

            mNegativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if(mNegativeButtonListener!=null) mNegativeButtonListener.onClick(dialog, 0);
                }
            });

            return dialog;
        }

        /**
         * Runs create() and then shows the result, returning the dialog so the caller can dismiss
         * it later.
         */
        public Dialog show(){
            Dialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

}
