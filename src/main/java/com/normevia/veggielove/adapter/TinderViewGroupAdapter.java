/*
 * Keeps the ordered list of photo URLs behind a drag-and-drop photo grid in step with the server.
 * getView builds one cell per index: an index inside the list shows the remote image with a Delete
 * button, and any other index shows an Add button that opens a camera/gallery sheet. The hosting
 * fragment forwards the picker result to onActivityResult, which turns the image into a bitmap 300
 * px high and uploads it, while Delete posts the image URL for removal. Each successful reply
 * edits mPicUrls and re-attaches this adapter to the group so every cell is rebuilt, and failed
 * requests of both kinds share one retry counter.
 */
package com.normevia.veggielove.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quanetor.jo.network.JSONPostRequest;
import com.quanetor.jo.network.MultiPartRequest;
import com.quanetor.jo.network.RequestManager;
import com.quanetor.jo.widget.actionsheet.ActionSheet;
import com.quanetor.jo.widget.tinder.DragDropViewGroup;
import com.quanetor.jo.widget.tinder.DragDropViewGroupAdapter;
import com.normevia.veggielove.R;
import com.normevia.veggielove.activity.LoginActivity;
import com.normevia.veggielove.base.GlobalValue;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TinderViewGroupAdapter implements DragDropViewGroupAdapter {
    private Activity mContext;
    private Fragment mFragment;
    /**
     * Order matches the grid order; onViewSwipe keeps it that way as cells are dragged, and a
     * cell's index decides whether it is a picture or the Add slot.
     */
    private List<String> mPicUrls = new ArrayList<>();
    /**
     * Index of the photo whose delete request is in flight, read back by deletePhotoListener to
     * know which entry to remove; only one pending delete is tracked.
     */
    private int m_nDelImgPos = -1;
    /**
     * Retry counter shared by upload and delete requests; every success reply and the final
     * give-up reset it to 0.
     */
    protected int mRequestNum = 0;
    DragDropViewGroup mDDViewGroup;

    public TinderViewGroupAdapter(Fragment fragment) {
        mContext = fragment.getActivity();
        mFragment = fragment;
    }

    public void addPicUrls(String url) {
        mPicUrls.add(url);
    }

    public void setPicUrls(List<String> urls) {
        // Stores the caller's list itself, so later adds, removes and swaps here also change that
        // list.
        mPicUrls = urls;
    }

    public void clearUrls() {
        mPicUrls.clear();
    }

    public List<String> getItems() {
        return mPicUrls;
    }

    @Override
    public View getView(int index) {
        DragView view = new DragView(mContext, index);
        view.setIndex(index);
        return view;
    }

    @Override
    public void onViewSwipe(int fromIndex, int toIndex) {
        // Swaps the two URLs so the list follows the cells the user dragged.
        String tmp = mPicUrls.get(fromIndex);
        mPicUrls.set(fromIndex, mPicUrls.get(toIndex));
        mPicUrls.set(toIndex, tmp);
    }

    @Override
    public void setDragDropViewGroup(DragDropViewGroup vg) {
        mDDViewGroup = vg;
    }

    @Override
    public int getRealItemCounts() {
        return mPicUrls.size();
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * One grid cell, laid out as a full-size image with a 30 dp button pinned to its bottom-right
     * corner. Whether it is a picture or the Add slot is checked against the list size each time
     * it is needed rather than fixed here.
     */
    private class DragView extends RelativeLayout implements DragDropViewGroup.DragAndDropElement {
        private Context mContext;
        private int mIndex;

        @Override
        public int getIndex() {
            return mIndex;
        }

        @Override
        public void setIndex(int index) {
            mIndex = index;
        }

        public DragView(Context context, int index) {
            super(context);
            mContext = context;
            mIndex = index;

            RelativeLayout container = new RelativeLayout(mContext);
            NetworkImageView ivPic = new NetworkImageView(mContext);
            ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivPic.setBackgroundResource(R.drawable.image_selector);

            // Only indices inside the list have a URL to load; a later index leaves the image
            // showing just its background.
            if (mIndex < mPicUrls.size()) {
                ImageLoader imageLoader = RequestManager.getImageLoader();
                ivPic.setImageUrl(mPicUrls.get(mIndex), imageLoader);
            }
            container.addView(ivPic, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView view = new TextView(mContext);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            view.setTextColor(mContext.getResources().getColor(R.color.font_color));
            LayoutParams param = new LayoutParams(dp2px(30), dp2px(30));
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (mIndex < mPicUrls.size()) {
                view.setBackgroundResource(R.drawable.icon_delete);
                view.setText("Delete");
            } else {
                view.setBackgroundResource(R.drawable.icon_camera);
                view.setText("Add");
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check runs at click time against the current list, so after a delete
                    // shrinks the list this same cell would act as Add.
                    if (mIndex < mPicUrls.size()) {
                        deletePhoto(mIndex);
                    } else {
                        takePhoto();
                    }
                }
            });
            container.addView(view, param);

            addView(container);
        }

        /**
         * Tells the drag group which cells hold real pictures, for example with 2 URLs indices 0
         * and 1 are pictures and index 2 is not.
         */
        @Override
        public boolean isPicture() {
            return (mPicUrls.size() > mIndex);
        }
    }

    private void takePhoto() {
        // The style is applied to the activity before the sheet is built so the sheet picks it up.
        mContext.setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(mContext, mFragment.getActivity().getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles("Take Photo", "Choose from Gallery")
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            // The camera writes its full-size picture to a fixed file name in the
                            // external storage root, which onActivityResult looks up again under
                            // request code 1989.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment
                                            .getExternalStorageDirectory(),
                                            "traincase_temp.jpg")));
                            mFragment.startActivityForResult(intent, 1989);
                        } else if (index == 1) {
                            // The gallery picker returns a content Uri in the result Intent, read
                            // under request code 1990.
                            Intent intent = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            mFragment.startActivityForResult(intent, 1990);
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }
                }).show();
    }

    /**
     * Takes the result of the camera (1989) or gallery (1990) request started by takePhoto,
     * passed on by the fragment that hosts the grid
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1989) {
                // Scans the storage root for the fixed temp file the camera wrote and passes its
                // path to addPhoto, which reads its EXIF rotation.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                File[] files = f.listFiles();
                for (File temp : files != null ? files : new File[0]) {
                    if (temp.getName().equals("traincase_temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                try {
                    addPhoto(f.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1990) {
                // On older releases the Uri is turned into a file path so EXIF rotation can be
                // read; on KitKat and later the image is decoded straight from a read-only file
                // descriptor and no path is needed.
                Uri selectedImageUri = data.getData();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    String selectedImagePath = getPath(selectedImageUri);
                    addPhoto(selectedImagePath);
                } else {
                    ParcelFileDescriptor parcelFileDescriptor;
                    try {
                        parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(selectedImageUri, "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                        parcelFileDescriptor.close();

                        addPhoto(image);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private String getPath(Uri uri) {
        String s = null;
        if (uri != null) {
            String[] projection = {
                MediaStore.Images.Media.DATA
            };
            Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst())
                    s = cursor.getString(column_index);
                cursor.close();
            } else {
                s = uri.getPath();
            }
        }
        return s;
    }

    public void addPhoto(String picPath) {
        // A null path goes through the Bitmap overload, which shows the "Cannot open" message.
        if (picPath == null) {
            addPhoto((Bitmap) null);
        } else if (picPath.startsWith("https://")
                || picPath.startsWith("http://")) {
            ImageLoader imageLoader = RequestManager.getImageLoader();
            // Remote images are fetched with Volley's ImageLoader; local paths take the branch
            // below, which also reads EXIF rotation.
            imageLoader.get(picPath, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(mContext, "Cannot open selected photo. Please try again.",
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bmpPic = response.getBitmap();
                    if (bmpPic != null) {
                        int nHeight = 300;
                        int nWidth = bmpPic.getWidth() * nHeight / bmpPic.getHeight();
                        bmpPic = Bitmap.createScaledBitmap(bmpPic, nWidth, nHeight, true);
                        uploadBitmap(bmpPic);
                    } else {
                        // Volley first calls onResponse synchronously with a null bitmap when the
                        // image is not cached, marked isImmediate; only a later null response
                        // means the image really could not be loaded.
                        if (!isImmediate) {
                            Toast.makeText(mContext, "Cannot open selected photo. Please try again.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            // A missing or unreadable EXIF orientation leaves rotate at 0, so the matrix turns the
            // picture by nothing.
            Matrix matrix = new Matrix();
            int rotate = 0;
            try {
                File imageFile = new File(picPath);
                ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            matrix.postRotate(rotate);

            Bitmap bmpPic = BitmapFactory.decodeFile(picPath);
            if (bmpPic != null) {
                int nHeight = 300;
                // Keeps the aspect ratio at a 300 px height with integer division, for example
                // 1200x900 gives 1200*300/900 = 400, so a 400x300 bitmap.
                int nWidth = bmpPic.getWidth() * nHeight / bmpPic.getHeight();
                bmpPic = Bitmap.createScaledBitmap(bmpPic, nWidth, nHeight, true);
                // Rotation runs after scaling, so the 300 px is the height before turning: a
                // 400x300 bitmap rotated 90 becomes 300x400.
                bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),
                        bmpPic.getHeight(), matrix, true);
                uploadBitmap(bmpPic);
            } else {
                Toast.makeText(mContext, "Cannot open selected photo. Please try again.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void addPhoto(Bitmap bmpPic) {
        if (bmpPic != null) {
            // Same 300 px-high scaling as the path overload, without any rotation.
            int nHeight = 300;
            int nWidth = bmpPic.getWidth() * nHeight / bmpPic.getHeight();
            bmpPic = Bitmap.createScaledBitmap(bmpPic, nWidth, nHeight, true);
            uploadBitmap(bmpPic);
        } else {
            Toast.makeText(mContext, "Cannot open selected photo. Please try again.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Upload Bitmap using multipart Request to server
     */
    private void uploadBitmap(Bitmap bmpPic) {
        String url = "https://node01.api-host.example/veggie_app/service.php/MyApi/addPhoto";
        Map<String, String> params = new HashMap<String, String>();
        // Session token and device id go as form fields, with the bitmap as the "photo" part.
        params.put("ent_sess_token", GlobalValue.sessionToken);
        params.put("ent_dev_id", GlobalValue.deviceID);

        Map<String, Bitmap> bmpParams = new HashMap<String, Bitmap>();
        bmpParams.put("photo", bmpPic);
        MultiPartRequest multiRequest = new MultiPartRequest(Request.Method.POST, url, params,
                bmpParams, addPhotoListener(), errorListener());
        // The progress dialog stays up until a success listener or the final retry failure
        // dismisses it; the request is tagged with this adapter.
        RequestManager.showProgressDlg(mContext);
        RequestManager.addRequest(multiRequest, this);
    }

    private void deletePhoto(int pos) {
        // Must be saved before the request goes out, because the listener only learns the outcome
        // and not which photo it was for.
        m_nDelImgPos = pos;
        String url = "https://node01.api-host.example/veggie_app/service.php/MyApi/deletePhoto";
        Map<String, String> params = new HashMap<>();
        params.put("ent_dev_id", GlobalValue.deviceID);
        params.put("ent_sess_token", GlobalValue.sessionToken);
        params.put("del_image_url", mPicUrls.get(pos));

        RequestManager.showProgressDlg(mContext);
        JSONPostRequest jsObjRequest = new JSONPostRequest(Request.Method.POST, url, params, deletePhotoListener(), errorListener());
        RequestManager.addRequest(jsObjRequest, this);
    }

    private Response.Listener<JSONObject> deletePhotoListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any server reply, even an error flag, ends the retry sequence.
                mRequestNum = 0;
                RequestManager.dismissProgressDlg();
                try {
                    if (response.getInt("errFlag") != 1) {
                        Toast.makeText(mContext, response.getString("errMsg"),
                                Toast.LENGTH_SHORT).show();
                        // For errNum 31 or 9 the message is shown and the user is sent to
                        // LoginActivity with the activities above it cleared.
                        if (response.getInt("errNum") == 31
                                || response.getInt("errNum") == 9) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(intent);
                        }
                    } else {
                        // Setting the adapter again makes the group rebuild its cells from the
                        // shorter list, so the indices after the removed photo shift down by one.
                        mPicUrls.remove(m_nDelImgPos);
                        mDDViewGroup.setAdapter(TinderViewGroupAdapter.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.Listener<JSONObject> addPhotoListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mRequestNum = 0;
                RequestManager.dismissProgressDlg();
                try {
                    if (response.getInt("errFlag") != 1) {
                        Toast.makeText(mContext, response.getString("errMsg"),
                                Toast.LENGTH_SHORT).show();
                        if (response.getInt("errNum") == 31
                                || response.getInt("errNum") == 9) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(intent);
                        }
                    } else {
                        mPicUrls.add(response.getString("url"));
                        // The new URL is appended, so the uploaded photo takes the first former
                        // Add slot once the group rebuilds.
                        mDDViewGroup.setAdapter(TinderViewGroupAdapter.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Each network error before the limit bumps the counter and asks RequestManager to
                // refresh; counting from 0, errors 1 to 5 retry and the sixth resets the counter,
                // hides the dialog and shows the network message.
                if (mRequestNum < 5) {
                    mRequestNum++;
                    RequestManager.refreshRequest(mContext);
                } else {
                    mRequestNum = 0;
                    RequestManager.dismissProgressDlg();
                    Toast.makeText(mContext, "Failed!!! Please check your Network.", Toast.LENGTH_LONG)
                            .show();
                }
            }
        };
    }


}
