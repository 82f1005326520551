/*
 * Wizard page for the user's pictures: a drag-and-drop group shows them through a
 * TinderViewGroupAdapter, and updateInfo writes the adapter's items into the activity as one
 * comma-separated string.
 */
package com.normevia.veggielove.self;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetor.jo.widget.tinder.DragDropViewGroup;
import com.normevia.veggielove.R;
import com.normevia.veggielove.adapter.TinderViewGroupAdapter;

public class PictureFragment extends BaseSelfFragment {

	private TinderViewGroupAdapter m_tinderAdapter;

	public static PictureFragment newInstance() {
		PictureFragment fragment = new PictureFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_self_pic, container, false);

		DragDropViewGroup ddPictureGroup = (DragDropViewGroup)rootview.findViewById(R.id.drag_drop_grop);
		// The adapter is given this fragment, and the activity results that arrive here are passed
		// on to it in onActivityResult.
		m_tinderAdapter = new TinderViewGroupAdapter(this);
		ddPictureGroup.setAdapter(m_tinderAdapter);

		return rootview;
	}

	@Override
	public void updateInfo() {
		// TextUtils.join puts a comma between items, so ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg"
		// and an empty list becomes an empty string.
		parent.m_strUrls = TextUtils.join(",", m_tinderAdapter.getItems());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_tinderAdapter.onActivityResult(requestCode, resultCode, data);
	}
}
