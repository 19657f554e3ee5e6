/*
 * Fragment base that adds itself to BaseApplication's fragment stack in onCreate and removes
 * itself in onDestroy, both through the host activity's application.
 */
package com.cydavio.library.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cydavio.library.app.BaseApplication;

/**
 * Fragment基类，在BaseApplication的Fragment栈中登记自己
 */
public class BaseFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BaseApplication) getActivity().getApplication()).pushFragment(this);
	}

	@Override
	public void onDestroy() {
		((BaseApplication) getActivity().getApplication()).removeFragement(this);
		super.onDestroy();
	}
}
