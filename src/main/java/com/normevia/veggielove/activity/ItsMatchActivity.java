/*
 * Shows a mutual-like screen that pairs the current user's picture with another user's picture and
 * name, which arrive through the launching intent's "url", "name" and "id" extras. All three
 * buttons go through one onClick handler. Send message opens a chat with that user only when
 * GlobalValue.payState is 1; otherwise an alert asks the user to subscribe. Keep playing closes
 * the screen. Share writes the launcher icon as a PNG to external storage and offers it through a
 * system chooser.
 */
package com.normevia.veggielove.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quanetor.jo.network.RequestManager;
import com.quanetor.jo.widget.dialogs.ExAlertDlg;
import com.normevia.veggielove.R;
import com.normevia.veggielove.base.BaseFragmentActivity;
import com.normevia.veggielove.base.GlobalValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ItsMatchActivity extends BaseFragmentActivity {
	
	private TextView m_tvDetail;
	private NetworkImageView m_ivMe;
	private NetworkImageView m_ivOther;
	private String m_strOtherId;
	private String m_strOtherPicUrl;
	private String m_strName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_its_match);
		
		m_tvDetail = (TextView) findViewById(R.id.tv_detail);
		m_ivMe = (NetworkImageView) findViewById(R.id.iv_me);
		m_ivOther = (NetworkImageView) findViewById(R.id.iv_other);
		
		findViewById(R.id.btn_send_message).setOnClickListener(this);
		findViewById(R.id.btn_keep_playing).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		
		// getExtras() is used without a check, so starting this screen with no extras throws here;
		// the same three keys are passed on to the chat screen.
		m_strOtherPicUrl = getIntent().getExtras().getString("url");
		m_strName = getIntent().getExtras().getString("name");
		m_strOtherId = getIntent().getExtras().getString("id");
		
		ImageLoader imageLoader = RequestManager.getImageLoader();
		// The current user's picture comes from shared static state, not from the intent.
		m_ivMe.setImageUrl(GlobalValue.picUrl, imageLoader);
		m_ivOther.setImageUrl(m_strOtherPicUrl, imageLoader);
		m_tvDetail.setText("You and " + m_strName + " have liked each other");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_message:
			if ( GlobalValue.payState == 1) {
				// Finishing first removes this screen from the back stack, so leaving the chat
				// does not return here.
				finish();

				Intent intent = new Intent(ItsMatchActivity.this,
						ChattingActivity.class);
				intent.putExtra("id", m_strOtherId);
				intent.putExtra("name", m_strName);
				intent.putExtra("url", m_strOtherPicUrl);
				startActivity(intent);
			} else
				ExAlertDlg.createBuilder(this, getSupportFragmentManager())
						.setDialogTitle("Notifications")
						.setMessage(
								"Please subscribe in order to continue talking with your matches.")
						.setOkButtonTitle("OK").show();
			break;
		case R.id.btn_keep_playing:
			finish();
			break;
		case R.id.btn_share:
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			File filepath = Environment.getExternalStorageDirectory();
			File dir = new File(filepath.getAbsolutePath()
					+ "/VeggieLove/");
			dir.mkdirs();
			// The same fixed path is reused, so each share overwrites the previous image.
			File file = new File(dir, "share.png");
			
			try {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				OutputStream output = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
				output.flush();
				output.close();
				
				Uri uri = Uri.fromFile(file);
				
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.putExtra(Intent.EXTRA_TITLE, "VeggieLove");
				
				startActivity(Intent.createChooser(shareIntent,"Share from"));
			} catch (Exception ex) {
				// Any failure while writing the file or opening the chooser is only logged, so the
				// button then does nothing visible.
				ex.printStackTrace();
			}
			break;
		}

	}
}
