/*
 * Fills each contact row with the picture, name and message from a ContactInfo, and shows a marker
 * when the contact's id is in GlobalValue.chattingMsg, which SplashActivity fills from
 * notifications of type 2.
 */
package com.normevia.veggielove.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quanetor.jo.network.RequestManager;
import com.normevia.veggielove.R;
import com.normevia.veggielove.base.GlobalValue;
import com.normevia.veggielove.infos.ContactInfo;

public class ContactListAdapter extends BaseListAdapter {
	
	public ContactListAdapter(Context ctx) {
		super(ctx, R.layout.list_item_contact);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactInfo contactInfo = (ContactInfo) m_feedList.get(position);
		// checks if the view exists else inflate the view
		if(convertView == null)
			convertView = mInflater.inflate(R.layout.list_item_contact, parent, false);
		
		// Views are fetched through ViewHolderHelper on the row, whether it was recycled or
		// freshly inflated.
		NetworkImageView ivProfilePic = ViewHolderHelper.get(convertView, R.id.iv_profile); 
		TextView tvName = ViewHolderHelper.get(convertView, R.id.tv_name);
		TextView tvChat = ViewHolderHelper.get(convertView, R.id.tv_chat);
		
		ImageLoader imageLoader = RequestManager.getImageLoader();
		
		ivProfilePic.setImageUrl(contactInfo.getImageUrl(), imageLoader);
		tvName.setText(contactInfo.getName());
		tvChat.setText(contactInfo.getMessage());
		
		// Both branches set visibility, so a recycled row never keeps the marker from a previous
		// contact; INVISIBLE keeps the marker's space so the layout does not shift.
		if(GlobalValue.chattingMsg.contains(contactInfo.getId())) {
			ViewHolderHelper.get(convertView, R.id.view_msg_mark).setVisibility(View.VISIBLE);
		} else {
			ViewHolderHelper.get(convertView, R.id.view_msg_mark).setVisibility(View.INVISIBLE);
		}
		
        return convertView;
	}

}
