/*
 * Shows a full-screen translucent dialog that lets the user pick a local image, take a photo or
 * cancel, and passes the choice to a FileChooseUtil. It can be built from an Activity or from a
 * BaseFragment. When a fragment is set, its host Activity supplies the window and the inflater;
 * otherwise the stored Activity does. Before building the dialog, showDialog shows a toast and
 * stops if the SD card is present but SDCardUtil reports less than 30 free. Each call inflates a
 * fresh view and rebinds the title fields.
 */
package com.ralrevik.ledong.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.utils.FileChooseUtil;
import com.cydavio.library.utils.SDCardUtil;
import com.cydavio.library.utils.ToastUtil;
import com.ralrevik.ledong.R;

public class TakePhotoDialog {

    /**
     * Set only by the Activity constructor, and used only when mFragment is null.
     */
    private Activity mContext;
    /**
     * Set only by the fragment constructor. When it is non-null it takes precedence over mContext
     * everywhere in showDialog.
     */
    private BaseFragment mFragment;

    /**
     * Rebound to the newly inflated view on every showDialog call, so after a call it refers to
     * that call's dialog.
     */
    private LinearLayout mLayout;
    private TextView mTitleTv;

    public TakePhotoDialog(final Activity context) {
        this.mContext = context;
    }

    public TakePhotoDialog(BaseFragment mFragment) {
        super();
        this.mFragment = mFragment;
    }

    /**
     * When isShowTitle is false, titleString is ignored and the title row is hidden. Each button
     * dismisses the dialog. Only the two picker buttons call chooseFile: the local one with
     * REQUEST_PICK_IMAGE and the camera one with REQUEST_TAKE_PHOTO.
     */
    public void showDialog(final FileChooseUtil fileChooseUtil, final boolean isShowTitle, final String titleString) {
        // The free-space check runs only when SDCardUtil reports a card; with no card the dialog
        // still opens.
        if (SDCardUtil.isSDCardAvaiable()) {
            if ((SDCardUtil.getSDFreeSize() < 30)) {
                // The toast takes its Context from whichever owner is set, matching the branch
                // chosen below.
                ToastUtil.show(mFragment != null ? mFragment.getActivity() : mContext, R.string.sdcard_out_free_size);
                return;
            }
        }
        // Both branches build the same dialog and differ only in where the Context and
        // LayoutInflater come from. Any change to one branch must be mirrored in the other.
        if (mFragment != null) {
            final Dialog dialog = new Dialog(mFragment.getActivity(),
                    android.R.style.Theme_Translucent_NoTitleBar);
            // Inflated with a null parent, so the root view's own layout_ attributes are not
            // applied; setContentView sizes it instead.
            final View dialogView = mFragment.getActivity().getLayoutInflater().inflate(R.layout.person_photo_dialog, null);
            mTitleTv = (TextView) dialogView.findViewById(R.id.title_tv);
            mLayout = (LinearLayout) dialogView.findViewById(R.id.title_layout);
            if (isShowTitle) {
                mTitleTv.setText(titleString);
                mLayout.setVisibility(View.VISIBLE);
            } else {
                // GONE, unlike INVISIBLE, takes the title row out of the layout, so the rows below
                // move up.
                mLayout.setVisibility(View.GONE);
            }

            dialogView.findViewById(R.id.local_phone)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // chooseFile runs before dismiss. The request constant selects which
                            // flow FileChooseUtil starts.
                            fileChooseUtil.chooseFile(FileChooseUtil.REQUEST_PICK_IMAGE);
                            dialog.dismiss();
                        }
                    });

            dialogView.findViewById(R.id.take_phone)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fileChooseUtil.chooseFile(FileChooseUtil.REQUEST_TAKE_PHOTO);
                            dialog.dismiss();
                        }
                    });

            dialogView.findViewById(R.id.take_phone_cancel)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel only dismisses the dialog; fileChooseUtil receives no
                            // request.
                            dialog.dismiss();
                        }
                    });
            // The content view is set before show() so the dialog opens with this view.
            dialog.setContentView(dialogView);
            dialog.show();

        } else {
            // Reached only when the dialog was built from an Activity.
            final Dialog dialog = new Dialog(mContext,
                    android.R.style.Theme_Translucent_NoTitleBar);
            final View dialogView = mContext.getLayoutInflater().inflate(R.layout.person_photo_dialog, null);
            mTitleTv = (TextView) dialogView.findViewById(R.id.title_tv);
            mLayout = (LinearLayout) dialogView.findViewById(R.id.title_layout);
            if (isShowTitle) {
                mTitleTv.setText(titleString);
                mLayout.setVisibility(View.VISIBLE);
            } else {
                mLayout.setVisibility(View.GONE);
            }

            dialogView.findViewById(R.id.local_phone)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fileChooseUtil.chooseFile(FileChooseUtil.REQUEST_PICK_IMAGE);
                            dialog.dismiss();
                        }
                    });

            dialogView.findViewById(R.id.take_phone)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fileChooseUtil.chooseFile(FileChooseUtil.REQUEST_TAKE_PHOTO);
                            dialog.dismiss();
                        }
                    });

            dialogView.findViewById(R.id.take_phone_cancel)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.setContentView(dialogView);
            dialog.show();

        }

    }


}
