/*
 * Base activity that routes push broadcasts, swaps fragments and retries failed network requests
 * for the screens that extend it. Between onResume and onPause a receiver is registered for push
 * broadcasts. A broadcast either stores the push registration id, shows a chat preview fragment
 * through receivedMessage, or opens a match screen. onResume also opens a match screen for each
 * push queued in MatchPushs. Fragment swaps go through showFragment, and back presses go through
 * goBack, which pops that back stack before finishing. Every listener from errorListener shares
 * one retry counter.
 */
package com.normevia.veggielove.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanetor.jo.network.RequestManager;
import com.normevia.veggielove.GCMCommonUtilities;
import com.normevia.veggielove.Manifest;
import com.normevia.veggielove.R;
import com.normevia.veggielove.activity.HomeActivity;
import com.normevia.veggielove.activity.ItsMatchActivity;
import com.normevia.veggielove.activity.LoginActivity;
import com.normevia.veggielove.chatting.MsgPreviewFragment;
import com.normevia.veggielove.push.WakeLocker;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Assigned in onCreate, so showFragment, goBack and receivedMessage must not be called before
	 * onCreate has run.
	 */
	protected FragmentManager fragmentManager = null;
	
	/**
	 * Holds the container passed to the last showFragment call and stays -1 until the first call;
	 * only showFragment reads it.
	 */
	private int containerViewId = -1;
	
	/**
	 * Retry count shared by every listener that errorListener returns, so failures of different
	 * requests add to the same total; it goes back to 0 only after the retry limit is reached.
	 */
	protected int mRequestNum = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.fragmentManager = getSupportFragmentManager();
	}
	

	/**
	 * handle the push messages broadcast to this activity
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // The extras must hold a nested bundle under "BUNDLE" that carries either "__regId" or
            // the sender fields "sid", "sname", "pic" and "action".
            Bundle mBundle = intent.getExtras().getBundle("BUNDLE");
            
            // The wake lock is held for the whole handling and released after either branch.
            WakeLocker.acquire(getApplicationContext());
            
            // A registration broadcast only stores the token in GlobalValue.pushToken and changes
            // nothing on screen.
            if(mBundle.containsKey("__regId") )
            {
            		GlobalValue.pushToken =  mBundle.getString("__regId");
            }
            else
            {
            	 String senderId = mBundle.getString("sid");
                 String senderName = mBundle.getString("sname");
                 // The picture URL is the fixed host path followed by the "pic" value.
                 String sPicUrl = "http://node01.media-host.example/api/pics/" + mBundle.getString("pic");
                            	
            	// Only actions 2 and 3 do anything; any other number skips the switch and goes
            	// straight to releasing the wake lock.
            	switch(Integer.parseInt( mBundle.getString("action")) )
            	{
            		case 2: // for chatting
	            			String msg = mBundle.getString("dt");
	            			receivedMessage(senderId, sPicUrl, senderName, msg);
	            			break;
	            			
            		case 3: // for matching
            				Intent matchIntent = new Intent(BaseFragmentActivity.this, ItsMatchActivity.class);
	            			
            				matchIntent.putExtra("id", senderId);
	            			matchIntent.putExtra("name", senderName);
	            			matchIntent.putExtra("url", sPicUrl);
	           
	            			startActivity(matchIntent);
	            			break;
            	}
            }
            
            WakeLocker.release();

        }  
    }; 
	
    
	@Override
	protected void onResume() {
		super.onResume();
		
		//receive push 
        registerReceiver(mHandleMessageReceiver, new IntentFilter(GCMCommonUtilities.DISPLAY_MESSAGE_ACTION), Manifest.permission.C2D_MESSAGE, null); 
        
		// The receiver is already registered at this point, but for login and home the match queue
		// is left in place until another subclass resumes.
		if( (BaseFragmentActivity.this instanceof LoginActivity) || (BaseFragmentActivity.this instanceof HomeActivity) )
			return;
		
		// One match screen is started for each queued entry, so three queued matches open three
		// screens; the queue is then cleared so the next resume does not show them again.
		if( MatchPushs.getCount() > 0 ) 
		{
			for( int i = 0; i < MatchPushs.getCount(); i++ )
			{
				Intent intent = new Intent(BaseFragmentActivity.this, ItsMatchActivity.class);
        		intent.putExtra("id",  MatchPushs.getId(i));
    			intent.putExtra("name",  MatchPushs.getName(i));
    			intent.putExtra("url",  MatchPushs.getImageUrl(i));
    			
    			startActivity(intent);
			}

			MatchPushs.clearAll();
		}
	}
	
	@Override
	protected void onPause() {
		 super.onPause();
		 unregisterReceiver(mHandleMessageReceiver); 	
	}
	
	
	/**
	 * show fragment
	 * @param containerViewId
	 * @param fragment
	 * @param isStack
	 */	
	public void showFragment(int containerViewId, Fragment fragment, boolean isStack)
	{
		showFragment(containerViewId, fragment, isStack, true);
	}
	
	
	/**
	 * show fragment
	 * @param containerViewId
	 * @param fragment
	 * @param isStack 
	 * @param isAnimation
	 */
	public void showFragment(int containerViewId, Fragment fragment, boolean isStack, boolean isAnimation) 
	{
		this.containerViewId = containerViewId;
		FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
		
		if(isAnimation)
		{
			fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
		}
		
		// replace removes whatever fragments the container holds before adding the new one.
		fragmentTransaction.replace(this.containerViewId, fragment);
		if( isStack )
		{
			// With a back stack entry, goBack pops to the previous fragment instead of finishing
			// the activity.
			fragmentTransaction.addToBackStack(null);
		}
	
		fragmentTransaction.commit();
	}
	

	/**
	 * go to the previous fragment, or leave the activity when there is none
	 */
	public void goBack()
	{
		// Chat previews from receivedMessage are also on the back stack, so back first dismisses
		// any open preview.
		if(this.fragmentManager.getBackStackEntryCount() > 0)
		{
			this.fragmentManager.popBackStack();
		}
		else
			finish();
	}
	
	/**
	 * on BackPressed
	 */
	@Override
	public void onBackPressed()
	{
		goBack();
	}

	@Override
	public void onClick(View v)
	{

	}
	
	/**
	 * Received one new message
	 * @param id
	 * @param picUrl
	 * @param name
	 * @param msg
	 */
	public void receivedMessage(String id, String picUrl, String name, String msg)
	{
		// Each sender id is kept once in GlobalValue.chattingMsg, however many messages it sends.
		if(!GlobalValue.chattingMsg.contains(id))
			GlobalValue.chattingMsg.add(id);
	
		FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
		// The preview is added with no container under the tag "ChattingPreview" and put on the
		// back stack, so a back press removes it.
		fragmentTransaction.add( MsgPreviewFragment.newInstance(id, picUrl, name, msg), "ChattingPreview");
		fragmentTransaction.addToBackStack(null);
		
		fragmentTransaction.commit();
		
	}

	/**
	 * Error callback: retries the request up to five times, then gives up
	 */
	protected Response.ErrorListener errorListener()
	{
		return new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError e) 
			{			
				// Trace: the first failure raises the count from 0 to 1 and refreshes the request.
				// After five refreshes the sixth failure resets the count to 0, closes the
				// progress dialog and shows the toast.
				if( mRequestNum < 5 )
				{
					mRequestNum++;
					RequestManager.refreshRequest(BaseFragmentActivity.this);
				}
				else
				{
					mRequestNum = 0;
					RequestManager.dismissProgressDlg();
					Toast.makeText(BaseFragmentActivity.this, "Failed!!! Please check your Network." , Toast.LENGTH_LONG).show();
				}
			}	
		};
	}
	


	/**
	 * hide soft keyboard when click outside the EditText Control
	 * @param view
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void onClickOutsideEditText(View view)
	{
	    //Set up touch listener for non-text box views to hide keyboard.
	    if (!(view instanceof EditText) && !(view instanceof SearchView)) 
	    {
	    	// Returning false lets the touch reach the view's own handlers after the keyboard is
	    	// hidden.
	    	view.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                InputMethodManager imm= (InputMethodManager) v.getContext().getSystemService(
	                        INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                return false;
	            }
	        });
	    }

	    //If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {
	        // The method recurses through the whole tree; a SearchView gets no listener itself,
	        // but it is a ViewGroup, so its children are still visited.
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
	        {
	        	View innerView = ((ViewGroup) view).getChildAt(i);
	        	onClickOutsideEditText(innerView);
	        }
	    }
	}


}
