/*
 * A single page of the login introduction that shows one of four images, chosen by the position it
 * was created with.
 */
package com.normevia.veggielove.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.normevia.veggielove.R;

public class IntroCardFragment extends Fragment {
	
	private static final String ARG_CURRENT_CARD = "current_card";
	/**
	 * Read from the arguments in onCreate, so it survives the fragment being recreated.
	 */
	private int m_nPos;

	public static IntroCardFragment newInstance(int nPos) {
		IntroCardFragment fragment = new IntroCardFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_CURRENT_CARD, nPos);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_nPos = getArguments().getInt(ARG_CURRENT_CARD);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_introduction, container, false);
		
		ImageView ivPic = (ImageView)rootview.findViewById(R.id.iv_pic);
		
		// Positions 0 to 3 map to the intro images in order; any other value leaves the image with
		// no background.
		switch(m_nPos) {
			case 0:
				ivPic.setBackgroundResource(R.drawable.login_intro1);
				break;
			case 1:
				ivPic.setBackgroundResource(R.drawable.login_intro2);
				break;
			case 2:
				ivPic.setBackgroundResource(R.drawable.login_intro3);
				break;
			case 3:
				ivPic.setBackgroundResource(R.drawable.login_intro4);
				break;
		}
		
		return rootview;
	}

	
}
