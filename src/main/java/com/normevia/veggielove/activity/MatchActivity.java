/*
 * Shows the user's matches as a stack of swipeable cards, filled from the shared Matches store,
 * and posts each like or dislike to the server. onCreate inflates one blank card per stored match,
 * and renderCards fills and animates up to five from the top of the container. onResume fetches
 * matches again, except right after creation or right after an "It's a match" screen;
 * findMatchesListener then rebuilds Matches and the cards. A swipe, or the like and dislike
 * buttons, go through topCardLeft or topCardRight, which send inviteAction for Matches index 0,
 * fling the card away and remove that entry. renderCards pairs the last child view with Matches
 * index 0, so the entry and its view have to be removed together.
 */
package com.normevia.veggielove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quanetor.jo.network.JSONPostRequest;
import com.quanetor.jo.network.RequestManager;
import com.normevia.veggielove.R;
import com.normevia.veggielove.base.BaseFragmentActivity;
import com.normevia.veggielove.base.GlobalValue;
import com.normevia.veggielove.base.Matches;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchActivity extends BaseFragmentActivity{

	/**
	 * bCreate makes the first onResume after onCreate skip the fetch, because onCreate already
	 * built the cards; bItsMatchFromInvite skips one fetch after a match screen has been opened.
	 */
	private boolean bCreate = true, bItsMatchFromInvite = false;
	RelativeLayout scContainer;
	View currentTopView;
	private ViewConfiguration viewConfig;
	
	private float mScreenWidth;
	private float mScreenHeight;
	/**
	 * Largest number of cards, counted from the top of the stack, that one renderCards call
	 * animates and fills.
	 */
	private Integer MAX_RENDERED_COUNT = 5;
	/**
	 * Rotation in degrees that a card reaches when dragged one full screen width sideways.
	 */
	private float MAX_ROTATION_AMOUNT = 20.0f;
	
	/**
	 * A horizontal drag must go past the touch slop times this factor to count as a swipe; shorter
	 * drags snap back.
	 */
	private final float TOUCH_SLOP_SCALE_FACTOR_X = 5.0f;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match);

        scContainer = (RelativeLayout) findViewById(R.id.swipeable_cards_container);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_contact).setOnClickListener(this);
        findViewById(R.id.btn_like).setOnClickListener(this);
        findViewById(R.id.btn_dislike).setOnClickListener(this);
        findViewById(R.id.btn_info).setOnClickListener(this);

        // The scaled touch slop from this configuration decides between a tap and a drag in
        // SwipeViewOnTouchListener.
        viewConfig = ViewConfiguration.get(MatchActivity.this);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;

        bCreate = true;
        refreshFragment();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// The unread marker follows the size of GlobalValue.chattingMsg every time the activity
    	// resumes.
    	if(GlobalValue.chattingMsg.size()>0)
    		findViewById(R.id.view_msg_mark).setVisibility(View.VISIBLE);
    	else
    		findViewById(R.id.view_msg_mark).setVisibility(View.INVISIBLE);
    	// Trace: onCreate sets bCreate, so the first resume takes the else branch and clears both
    	// flags, and later resumes fetch. After a match, bItsMatchFromInvite is true, so one
    	// resume is skipped and the flag is cleared.
    	if(!bCreate && !bItsMatchFromInvite){
    		bItsMatchFromInvite = false;
    		
        	String url = "https://node01.datingapp.example/app_api/service.php/MyApi/findMatches";
    		Map<String, String> params = new HashMap<String, String>();
    		params.put("ent_dev_id", GlobalValue.deviceID);
    		params.put("ent_sess_token", GlobalValue.sessionToken);
    		// The progress dialog is dismissed in findMatchesListener's onResponse.
    		RequestManager.showProgressDlg(this);
    		JSONPostRequest jsObjRequest = new JSONPostRequest(Method.POST, url, params, findMatchesListener(), errorListener());
    		RequestManager.addRequest(jsObjRequest, this);
    	}
    	else{
    		bItsMatchFromInvite = false;
    		bCreate = false;
    	}
    }
    
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_info:
			intent = new Intent(MatchActivity.this, ProfileActivity.class);
			// Uses the same extras as topCardClicked, for the card at Matches index 0.
			intent.putExtra("id", Matches.getId(0));
			intent.putExtra("isLike", 2);
			startActivity(intent);
			break;
		case R.id.btn_setting:
			intent = new Intent(MatchActivity.this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_contact:
			intent = new Intent(MatchActivity.this, ContactActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_like:
			topCardRight();
			break;
		case R.id.btn_dislike:
			topCardLeft();
			break;
		default:
			break;
		}
	}
	
    /**
     * Rebuilds the whole stack: drops every card view, inflates one blank card per stored match
     * and renders the top ones.
     */
    private void refreshFragment(){
    	scContainer.removeAllViews();
		addCards(0, Matches.getCount());
		renderCards();
    }
    
    /**
     * On errFlag 1, replaces the contents of Matches with the fetched list and rebuilds the cards.
     * errNum 21 opens NoUsersActivity and finishes this activity. Any other error shows errMsg,
     * and errNum 31 or 9 also returns to LoginActivity.
     */
    private Response.Listener<JSONObject> findMatchesListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            	mRequestNum = 0;
            	RequestManager.dismissProgressDlg();
				try {
    				JSONObject jobj = response;
    				if(jobj.getInt("errFlag")==1){
    					
    					// Cleared first so that the fetched list replaces the stored matches
    					// instead of being appended to them. Each match then adds one value per
    					// field, which keeps the index of every field the same.
    					Matches.clearAll();
    					
    					JSONArray jarray = jobj.getJSONArray("matches");
    					for (int i=0;i<jarray.length();i++){
    						jobj = jarray.getJSONObject(i);
    						Matches.addID(jobj.getString("entId"));
    						Matches.addImageUrl(jobj.getString("pPic"));
    						Matches.addName(jobj.getString("firstName"));
    						Matches.addAge(jobj.getString("age"));
    						Matches.addInterest(jobj.getString("like_count"));
    						Matches.addFriend(jobj.getString("friend_count"));
    						Matches.addCheckLikeMe(jobj.getInt("like_me"));

    						String strAgo = "";
    						// ago is bucketed by minute-based thresholds. For example, 150 is
    						// below 1440, so 150/60 = 2 gives "2hr Ago", and 3000 is below 10080,
    						// so 3000/1440 = 2 gives "2days Ago".
    						int ago = jobj.getInt("ago");
    						if(ago==0)
    							strAgo += "Just Ago";
    						else if(ago<60)
    							strAgo = strAgo + Integer.toString(ago) + "min Ago";
    						else if(ago<24*60)
    							strAgo = strAgo + Integer.toString(ago/60) + "hr Ago";
    						else if(ago<7*24*60)
    							strAgo = strAgo + Integer.toString(ago/(24*60)) + "days Ago";
    						else if(ago<30*24*60)
    							strAgo = strAgo + Integer.toString(ago/(24*60*7)) + "weeks Ago";
    						else if(ago<365*24*60)
    							strAgo = strAgo + Integer.toString(ago/(24*60*30)) + "months Ago";
    						else
    							strAgo = strAgo + Integer.toString(ago/(24*60*365)) + "years Ago";
    						Matches.addAgo(strAgo);
    						
    						// Distances under 0.1 are multiplied by 1609.34 and shown in metres,
    						// then truncated to two decimals. For example, 0.05 becomes 80.467,
    						// then (int)8046.7 / 100.0 = 80.46, giving "80.46m"; 3.14159 gives
    						// "3.14mile".
    						Double dis = jobj.getDouble("distance");
    						String unit = "mile";
    						if(dis<0.1){
    							dis = dis * 1609.34;
    							unit = "m";
    						}
    						dis = (int)(dis*100)/100.0;
    						Matches.addDistance(String.valueOf(dis)+unit);
    					}
    					
    					refreshFragment();    					
    				}
    				else{
    					if(jobj.getInt("errNum")==21){
							Intent intent = new Intent(MatchActivity.this, NoUsersActivity.class);
							startActivity(intent);
                			MatchActivity.this.finish();
    					}
    					else{
    						Toast.makeText(MatchActivity.this, jobj.getString("errMsg"), Toast.LENGTH_SHORT).show();
    						if(jobj.getInt("errNum")==31 || jobj.getInt("errNum")==9){
    							Intent intent = new Intent(MatchActivity.this, LoginActivity.class);
    		        			// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
    		        			// LoginActivity instead of stacking a new one on top of them.
    		        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		        			startActivity(intent);
    						}
    					}
    				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        };
	}
    
	/**
	 * Each card starts 200px below the bottom of the screen at half scale, so the animation in
	 * renderCards slides it up and grows it to full size. Its holder is kept as the view tag, with
	 * holder.tag still 0, meaning not yet filled.
	 */
	private void addCards(int index, int count){
		for (int i=0; i<count; i++){
			LinearLayout newCardViewToAdd = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_match_screen, scContainer, false);
			scContainer.addView(newCardViewToAdd, index + i);
			newCardViewToAdd.setTranslationY(mScreenHeight+200.0f);
			newCardViewToAdd.setScaleX(.5f);
			newCardViewToAdd.setScaleY(.5f);
			newCardViewToAdd.setAlpha(1.0f);
			
			CardViewHolder holder = new CardViewHolder(newCardViewToAdd);
			newCardViewToAdd.setTag(holder);
		}
	}

	/**
	 * Caches the card's subviews. tag 0 means the card has not been bound to Matches data and 1
	 * means it has, so each card is filled only once.
	 */
	static class CardViewHolder {
		public int tag = 0;
		public NetworkImageView ivImage;
		public TextView tvName;
		public TextView tvAge;
		public TextView tvInterests;
		public TextView tvFriends;
		public TextView tvDistance;
		public TextView tvAgo;
		public View viewLikeMe;
		
		public CardViewHolder(View cardView){
			ivImage = (NetworkImageView) cardView.findViewById(R.id.card_image);
			tvName = (TextView) cardView.findViewById(R.id.tv_first_name);
			tvAge = (TextView) cardView.findViewById(R.id.tv_age);
			tvAgo = (TextView)cardView.findViewById(R.id.tv_ago);
			tvDistance = (TextView)cardView.findViewById(R.id.tv_distance);
			tvInterests = (TextView) cardView.findViewById(R.id.tv_interests);
			tvFriends = (TextView) cardView.findViewById(R.id.tv_friends);
			viewLikeMe = cardView.findViewById(R.id.view_like);
		}
	}
	
	/**
	 * Always acts on Matches index 0, so it must run before removeTopCard deletes that entry;
	 * topCardRight sends "1" and topCardLeft sends "2".
	 */
	private void inviteAction(String action){
    	String url = "https://node01.datingapp.example/app_api/service.php/MyApi/inviteAction";
		Map<String, String> params = new HashMap<String, String>();
		params.put("ent_dev_id", GlobalValue.deviceID);
		params.put("ent_sess_token", GlobalValue.sessionToken);
		params.put("ent_invite_id", Matches.getId(0));
		params.put("ent_action", action);
		JSONPostRequest jsObjRequest = new JSONPostRequest(Method.POST, url, params, inviteActionListener(), errorListener());
		RequestManager.addRequest(jsObjRequest, this);
	}

	private void renderCards() {
		// renderedCount starts at -1 and is pre-incremented, so the first pass counts 0 and the
		// loop stops after MAX_RENDERED_COUNT cards. With 8 children, x runs from 0 to 4.
		int x = 0, renderedCount=-1;
	    while (x < scContainer.getChildCount() && ++renderedCount < MAX_RENDERED_COUNT) {
	        // Walks the children from last to first, so the card drawn on top is paired with
	        // Matches index x.
	        View view = scContainer.getChildAt(scContainer.getChildCount() - x - 1);
	        CardViewHolder holder = (CardViewHolder) view.getTag();

	        // Only the top card gets the swipe listener, and currentTopView lets the like and
	        // dislike buttons reach the same card.
	        if (renderedCount==0) {
	            currentTopView = view;
				view.setOnTouchListener(new SwipeViewOnTouchListener());
	        } 

            // Every rendered card restarts 150px lower, including cards already on screen, so
            // after a removal the remaining stack bounces up again.
            view.setTranslationY(150.0f);
            view.setAlpha(1.0f);
			view.animate()
				.translationY(0)
				.scaleX(1.0f)
				.scaleY(1.0f)
				.setInterpolator(new OvershootInterpolator());
			
			// Binds the data only the first time a card is rendered, so the image request and text
			// setting are not repeated on later calls.
			if(holder.tag==0){
				holder.tag = 1;
				
		        ImageLoader imageLoader = RequestManager.getImageLoader();
		        holder.ivImage.setImageUrl(Matches.getImageUrl(x), imageLoader);
				
				holder.tvName.setText(Matches.getName(x));
				holder.tvAge.setText(Matches.getAge(x));
				holder.tvAgo.setText(Matches.getAgo(x));
				holder.tvDistance.setText(Matches.getDistance(x));
				holder.tvInterests.setText(Matches.getInterest(x));
				holder.tvFriends.setText(Matches.getFriend(x));
				if(Matches.isLikeMe(x))
					holder.viewLikeMe.setVisibility(View.VISIBLE);
			}
				
	        x++;
	    }
	}

	/**
	 * The Matches entry goes at once, while the view stays for 100 ms so that its fly-off
	 * animation can start. The view is then removed and renderCards picks the new top card.
	 * Clearing currentTopView makes topCardLeft and topCardRight return early during that gap.
	 */
	private void removeTopCard() {
		final View topView = currentTopView;
		currentTopView = null;	// until the next card is rendered
		Matches.removeItem(0);
		topView.postDelayed(new Runnable() {
			@Override
			public void run() {
				scContainer.removeView(topView);
				renderCards(); 
			}
		}, 100);
	}
	
	private void topCardClicked(){
		Intent intent = new Intent(MatchActivity.this, ProfileActivity.class);
		intent.putExtra("id", Matches.getId(0));
		intent.putExtra("isLike", 2);
		startActivity(intent);
	}
	/**
	 * Does nothing while there is no top card, for example during the 100 ms removal delay.
	 */
	private void topCardLeft(){
		if(currentTopView == null)
			return;
		inviteAction("2");
		currentTopView.animate()
			.translationX(-mScreenWidth)
			.setInterpolator(new OvershootInterpolator());
		removeTopCard();
	}
	private void topCardRight(){		
		if(currentTopView == null)
			return;
		inviteAction("1");
		currentTopView.animate()
			.translationX(mScreenWidth)
			.setInterpolator(new OvershootInterpolator());
		removeTopCard();
	}

	/**
	 * Returns the card to its resting position with no rotation; scale and alpha are left
	 * unchanged.
	 */
	private void snapback(View v){
        if (v != null) {
        	v.animate()
    			.translationX(0)
    			.translationY(0)
    			.rotation(0)
    			.setInterpolator(new OvershootInterpolator());
        }
	}
	
    /**
     * Each card gets its own listener. dx and dy add up the drag offset since the finger went down
     * and are reset on up or cancel.
     */
    class SwipeViewOnTouchListener implements View.OnTouchListener {
        private float mLastTouchX = 0.0f, mLastTouchY = 0.0f;
        private float mDownTouchX = 0.0f;
        private float dx = 0.0f, dy = 0.0f;
        private boolean isClick = true;
        private View mActionView = null;
        private int mCurPosState = 0;

        @SuppressLint("ClickableViewAccessibility")
		@Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();        
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getRawX();
                float y = event.getRawY();
                mLastTouchX = x;
                mLastTouchY = y;
                mDownTouchX = x;
                // The action overlay on the card shows the liked icon for rightward drags and the
                // nope icon for leftward ones. Its alpha grows with distance from the down point,
                // for example 120px gives 0.5, and the view clamps alpha at 1 from 240px on.
                mActionView = v.findViewById(R.id.view_action);
                mCurPosState = 0;
                isClick = true;
                break;
            case MotionEvent.ACTION_MOVE: {
                float curX = event.getRawX();
                float curY = event.getRawY();
                
            	if(curX>mDownTouchX){
            		if(mCurPosState!=1){
            			mCurPosState = 1;
            			mActionView.setBackgroundResource(R.drawable.icon_match_liked);            			
            		}
            		mActionView.setAlpha((curX-mDownTouchX)/240);
            	}
            	else if(curX<mDownTouchX){
            		if(mCurPosState!=-1){
            			mCurPosState = -1;
                		mActionView.setBackgroundResource(R.drawable.icon_match_nope);
            		}
            		mActionView.setAlpha((mDownTouchX-curX)/240);
            	}
            	else{
        			mCurPosState = 0;
            		mActionView.setAlpha(0);
            	}
                
                // Summing the raw deltas makes the card follow the finger. The rotation example:
                // dx = -270 on a 1080px screen gives 0.25 * 20 = 5 degrees, negated to -5 because
                // dx is negative.
                dx += (curX - mLastTouchX);
                dy += (curY - mLastTouchY);
                // Once either offset passes the slop, isClick stays false for the rest of the
                // gesture, even if the finger comes back.
                if(Math.abs(dx)>viewConfig.getScaledTouchSlop() || Math.abs(dy)>viewConfig.getScaledTouchSlop())
                	isClick = false;
                
                v.setTranslationX(dx);
                v.setTranslationY(dy);
                
                float percentScreenWidthX = Math.abs(dx) / mScreenWidth;
                float rotationDegrees = percentScreenWidthX * MAX_ROTATION_AMOUNT;
                if (dx < 0)
                    rotationDegrees *= -1;

                v.setRotation(rotationDegrees);
                mLastTouchX = curX;
                mLastTouchY = curY;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            	mActionView.setAlpha(0);
            	// Treated as a tap only when both offsets ended within the slop and never left it.
            	// Otherwise the horizontal offset decides: with a slop of 24, |dx| up to 120 snaps
            	// back, and beyond that the sign of dx picks left or right.
            	if(Math.abs(dx)<=viewConfig.getScaledTouchSlop() && Math.abs(dy)<=viewConfig.getScaledTouchSlop() && isClick){
            		topCardClicked();
            	}
            	else if (Math.abs(dx)<=viewConfig.getScaledTouchSlop()*TOUCH_SLOP_SCALE_FACTOR_X) {
            		snapback(v);
                } else if (dx < 0) {
                	topCardLeft();
                } else {
                	topCardRight();
                }
                dx = dy = 0.0f;
                mLastTouchX = mLastTouchY = 0.0f;
                break;
            }
            // Consuming every event keeps the move and up events coming to this listener.
            return true;
        }
    }
    
    /**
     * With errFlag 1 and errNum 55, opens ItsMatchActivity with the other user's id, name and
     * picture, and sets the flag that skips one refetch. Other errors show errMsg, and errNum 31
     * or 9 also return to LoginActivity.
     */
    private Response.Listener<JSONObject> inviteActionListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            	mRequestNum = 0;
            	RequestManager.dismissProgressDlg();
				try {
    				if(response.getInt("errFlag")==1){
    					if(response.getInt("errNum")==55){	// It's a match
    						bItsMatchFromInvite = true;
							Intent intent = new Intent(MatchActivity.this, ItsMatchActivity.class);
							intent.putExtra("id", response.getString("uentId"));
							intent.putExtra("name", response.getString("uName"));
							intent.putExtra("url", response.getString("upPic"));
							MatchActivity.this.startActivity(intent);
    					}
						// When the last card is gone, calls onResume directly to fetch more
						// matches. If a match was just flagged, this call uses up the flag without
						// fetching, and the resume on return from ItsMatchActivity fetches
						// instead.
						if(Matches.getCount()==0)
							onResume();
    				}
    				else{
						Toast.makeText(MatchActivity.this, response.getString("errMsg"), Toast.LENGTH_SHORT).show();
						if(response.getInt("errNum")==31 || response.getInt("errNum")==9){
							Intent intent = new Intent(MatchActivity.this, LoginActivity.class);
		        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        			startActivity(intent);
						}
    				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        };
	}
    
    @Override
    public void receivedMessage(String fromId, String picUrl, String name, String msg){
    	super.receivedMessage(fromId, picUrl, name, msg);
    	// Shows the marker only when chattingMsg holds exactly one entry after the base class has
    	// handled the message; onResume sets it again from the full size.
    	if(GlobalValue.chattingMsg.size()==1)
    		findViewById(R.id.view_msg_mark).setVisibility(View.VISIBLE);
    }
}
