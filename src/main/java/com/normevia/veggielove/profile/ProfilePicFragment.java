/*
 * Shows one profile picture: newInstance puts the URL in the fragment's arguments, and
 * onCreateView reads it back for the NetworkImageView to load through RequestManager's shared
 * Volley ImageLoader.
 */
package com.normevia.veggielove.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.quanetor.jo.network.RequestManager;
import com.normevia.veggielove.R;

public class ProfilePicFragment extends Fragment {

	private static final String ARG_PIC_URL = "pic_url";

	/**
	 * The URL goes into the arguments because they are kept when the system re-creates the
	 * fragment; onCreateView reads them, so build the fragment only here.
	 */
	public static ProfilePicFragment newInstance(String url) {
		ProfilePicFragment fragment = new ProfilePicFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARG_PIC_URL, url);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_profile_pic, container, false);

		NetworkImageView ivPic = (NetworkImageView)rootview.findViewById(R.id.iv_pic);
		ivPic.setImageUrl(getArguments().getString(ARG_PIC_URL), RequestManager.getImageLoader());

		return rootview;
	}
}
