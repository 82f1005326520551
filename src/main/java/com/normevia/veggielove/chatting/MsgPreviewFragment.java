/*
 * Shows a short preview banner for an incoming chat message and opens the chat when it is tapped.
 * onCreate unpacks the four strings packed by newInstance. onCreateView adds the banner straight
 * to the window's decor view rather than returning it as the fragment's view, and slides it in.
 * onResume arms a 3 second auto-dismiss, and onPause cancels it. dismiss removes the fragment,
 * which leads to onDestroyView sliding the banner out and detaching it.
 */
package com.normevia.veggielove.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quanetor.jo.network.RequestManager;
import com.normevia.veggielove.R;
import com.normevia.veggielove.activity.ChattingActivity;
import com.normevia.veggielove.base.BaseFragment;
import com.normevia.veggielove.base.GlobalValue;

public class MsgPreviewFragment extends BaseFragment{

	private Handler handler = new Handler();
	/**
	 * Filled in onCreate from the "preview" array, in the order id, url, name, message.
	 */
	private String m_strId, m_strUrl, m_strName, m_strMsg;
	/**
	 * Guards dismiss so that the tap and the timer together trigger only one removal.
	 */
	private boolean mDismissed = true;
	private View mViewPanel;
	private ViewGroup mGroup;
	
	public static MsgPreviewFragment newInstance(String strId, String strUrl, String strName, String strMsg) {
		MsgPreviewFragment fragment = new MsgPreviewFragment();
		Bundle args = new Bundle();
		// The order of this array must match the indexes read back in onCreate.
		args.putStringArray("preview", new String[] {strId, strUrl, strName, strMsg});
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] preview = getArguments().getStringArray("preview");
		m_strId = preview[0];
		m_strUrl = preview[1];
		m_strName = preview[2];
		m_strMsg = preview[3];

		mDismissed = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The banner is attached to the decor view so it overlays the whole window, whatever
		// container the fragment gets.
		mGroup = (ViewGroup)parent.getWindow().getDecorView();
		mViewPanel = inflater.inflate(R.layout.fragment_chatting_preview, mGroup, false);
		NetworkImageView ivProfilePic = (NetworkImageView)mViewPanel.findViewById(R.id.iv_profile);
		TextView tvName = (TextView)mViewPanel.findViewById(R.id.tv_name);
		TextView tvChat = (TextView)mViewPanel.findViewById(R.id.tv_chat);
		ImageLoader imageLoader = RequestManager.getImageLoader();
		ivProfilePic.setImageUrl(m_strUrl, imageLoader);
		
		tvName.setText(m_strName);
		tvChat.setText(m_strMsg);
		
		mViewPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first clears the banner before the chat screen starts.
				dismiss();
				GlobalValue.chattingMsg.remove(m_strId);
				Intent intent = new Intent(parent, ChattingActivity.class);
				
				intent.putExtra("id", m_strId);
				intent.putExtra("name", m_strName);
				intent.putExtra("url", m_strUrl);
				parent.startActivity(intent);
			}
			
		});
		
		mGroup.addView(mViewPanel);
		mViewPanel.setAnimation(createTranslationInAnimation());
		
		// mViewPanel is not returned, so the fragment does not own the banner; it is removed by
		// hand in onDestroyView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume schedules a fresh 3000 ms timeout, because onPause clears any pending one.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dismiss();
			}
		}, 3000);
	}
	
	@Override
	public void onPause() {
		// Passing null clears every pending runnable on this handler, including the auto-dismiss.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		mViewPanel.startAnimation(createTranslationOutAnimation());
		// The delayed removal lets the banner leave the decor view after the slide-out has
		// started.
		mViewPanel.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mGroup.removeView(mViewPanel);
			}
		}, 100);
		super.onDestroyView();
	}
	
	public void dismiss() {
		
		if (!mDismissed) {
			mDismissed = true;
			// Pops the back stack and also removes this fragment directly, so it is gone even if
			// it was never on the stack.
			parent.getSupportFragmentManager().popBackStack();
			FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commit();
		}
	}
	
	private Animation createTranslationInAnimation() {
		// Y moves from -1 to 0 of the view's own height, so the banner slides down from just above
		// its final place.
		TranslateAnimation an = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f
				);
			
		an.setDuration(500);
		
		return an;
	}
	
	private Animation createTranslationOutAnimation() {
		// Y moves from 0 to -1 of the view's own height, sliding the banner up out of sight.
		TranslateAnimation an = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1f
				);

		an.setDuration(500);
        // Keeps the banner at the end position so it does not jump back before it is removed.
        an.setFillAfter(true);
		return an;
	}
}
