/*
 * Shows a static contact page by inflating its layout; attachToRoot is false because whoever hosts
 * the fragment adds the view.
 */
package com.allalor.speed.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allalor.speed.R;

/** 联系我们页 */
public class ContactsFragment extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contacts_layout, container, false);
	}
}
