/*
 * Turns each ChattingInfo in the inherited feed list into a chat row, choosing the row layout by
 * message type and filling its picture, date and message views, with the picture fetched through
 * the shared Volley image loader.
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
import com.normevia.veggielove.infos.ChattingInfo;

public class ChattingListAdapter extends BaseListAdapter {
	
	public ChattingListAdapter(Context ctx) {
		super(ctx, R.layout.list_item_chatting_other);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Items are cast unchecked, so the list must hold only ChattingInfo objects; any other
		// type throws ClassCastException here.
		ChattingInfo chattingInfo = (ChattingInfo) m_feedList.get(position);
		// inflate a fresh layout depending on who sent the message
		if(chattingInfo.getType() != 0)
			convertView = mInflater.inflate(R.layout.list_item_chatting_other, parent, false);
		else 
			convertView = mInflater.inflate(R.layout.list_item_chatting_me, parent, false);
		
		// Because the recycled convertView is always replaced, a row built with one layout is
		// never reused for a message of the other type.
		NetworkImageView ivPic = ViewHolderHelper.get(convertView, R.id.iv_pic); 
		TextView tvDate = ViewHolderHelper.get(convertView, R.id.tv_date);
		TextView tvMsg = ViewHolderHelper.get(convertView, R.id.tv_message);
		
		ImageLoader imageLoader = RequestManager.getImageLoader();
		
		ivPic.setImageUrl(chattingInfo.getImageUrl(), imageLoader);
		tvMsg.setText(chattingInfo.getMessage());
		tvDate.setText(chattingInfo.getDateTime());
		
        return convertView;
	}
}
