/*
 * Shows a full-screen promotion for one app, built only from intent string extras: title,
 * description, download count, star rating, image, optional video and an app link. onCreate fills
 * the views, starts a background image download, plays the video unless its URL is empty, and
 * reports the banner id as "seen". The install button reports "clicked", opens the app link and
 * closes the screen, while onSkipClick closes it without any report.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.InputStream;
import java.net.URL;

public class UIAppNextActivity extends Activity{
    private VideoView mVideoView;
    private ImageView mImageView;
    private Button mAppInstallButton;

    private RatingBar mRatingBar;
    private TextView mTitleView, mDescView, mDownloadsView;
    private String mDescription, mTitle, mDownloads, mRating;

    private String mVideoURL, mImageURL, mAppURL, mBannerId;
    private TextView mFooter;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appnext_layout);
        mVideoView = (VideoView) findViewById(R.id.videoView);
        mImageView = (ImageView) findViewById(R.id.appImage);
        mAppInstallButton = (Button) findViewById(R.id.appInstallButton);

        mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
        mTitleView = (TextView) findViewById(R.id.title);
        mDescView = (TextView) findViewById(R.id.description);
        mDownloadsView = (TextView) findViewById(R.id.downloads);

        mVideoURL = getIntent().getStringExtra("APPNEXT_VIDEO_URL");
        mImageURL = getIntent().getStringExtra("APPNEXT_IMAGE_URL");
        mBannerId = getIntent().getStringExtra("APPNEXT_BANNER_ID");
        mTitle = getIntent().getStringExtra("APPNEXT_TITLE");
        mRating = getIntent().getStringExtra("APPNEXT_RATING");
        mAppURL = getIntent().getStringExtra("APPNEXT_APP_URL");
        mDownloads = getIntent().getStringExtra("APPNEXT_DOWNLOADS");
        mDescription = getIntent().getStringExtra("APPNEXT_DESCRIPTION");

        // Only the description and the download count get fallback text when their extras are
        // absent.
        if(mDescription == null){
            mDescription = "App available for download at GooglePlay Store";
        }

        if(mDownloads == null){
            mDownloads = "10000+";
        }

        mTitleView.setText(mTitle.toUpperCase());
        mDescView.setText(mDescription);
        mDownloadsView.setText(mDownloads + " Downloads");

        mRatingBar.setNumStars(5);
        // The rating extra is a decimal string such as "4.5", parsed to a float and drawn on a
        // five-star bar.
        mRatingBar.setRating(Float.parseFloat(mRating));

        // The image is fetched off the main thread, so the screen appears first and the picture
        // fills in once the task finishes.
        new DownloadImageTask((ImageView) findViewById(R.id.appImage)).execute(mImageURL);


        // An empty URL hides the video with INVISIBLE rather than GONE, so the view keeps its
        // space in the layout.
        if(mVideoURL.equals("")){
            mVideoView.setVisibility(View.INVISIBLE);
        }
        else{
            mVideoView.setVideoURI(Uri.parse(mVideoURL));
            mVideoView.start();
        }

        mAppInstallButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                UtilLogger.d("bbb - AppNext ad status - clicked");
                HangITAPIClient.insertAppNextStatus(getApplicationContext(), mBannerId, "clicked", null);
                // ACTION_VIEW lets the system choose which app opens the link, and finish() keeps
                // back navigation from returning to this promotion.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAppURL));
                startActivity(browserIntent);
                finish();
            }
        });

        // This runs on every onCreate call, so each new instance of the screen sends its own
        // "seen" report.
        UtilLogger.d("bbb - AppNext ad status - seen");
        HangITAPIClient.insertAppNextStatus(getApplicationContext(), mBannerId, "seen", null);


    }

    public void onSkipClick(View v){
        finish();
    }


    /**
     * Downloads and decodes one image URL in the background, then hands the bitmap to the given
     * ImageView on the main thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>{
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage){
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls){
            String imageUrl = urls[0];
            Bitmap bitmap = null;
            try{
                InputStream in = new URL(imageUrl).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            catch (Exception e){
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result){
            bmImage.setImageBitmap(result);
        }
    }
}
