/*
 * Shows the about screen: a backdrop bitmap stretched by a matrix to fill the display (turned a
 * quarter turn in landscape), an animated icon, a text block that fades in after a delay, and a
 * version label rendered as a link. The toolbar starts hidden and fully transparent. Each
 * touch-down on the screen toggles its opacity, and the home button closes the activity.
 */
package com.lannolio.ampwifi;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import analytics.Analytics;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.ui2.ClickHandler;

/**
 * ActivityAbout
 *
 * The About screen
 *
 */
public class ActivityAbout extends AppCompatActivity {

   public static final int INITIAL_STATE = 0;

   public ActionBar actionBar = null;
   public Toolbar toolbar = null;
   public boolean toolbarVisible = false;

   @Override
   public void onCreate (Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_about);

      /* setup back drop image matrix */
      ImageView imageBackDrop = findViewById(R.id.imageview_root_backdrop);
      Bitmap imageBit = BitmapFactory.decodeResource(
            this.getResources(),
            R.drawable.appintro_welcome_burst);
      Matrix matrix = new Matrix();
      Point screenSize = new Point();
      float scaleX = 0f;
      float scaleY = 0f;

      this.getWindowManager().getDefaultDisplay().getSize(screenSize);

      // In landscape the bitmap is rotated 90 degrees about its origin, which swaps its axes. So
      // the screen width is divided by the bitmap height and the screen height by its width. For
      // example, a 1000x500 bitmap on a 2000x1000 screen gives scaleX 2000/500 = 4 and scaleY
      // 1000/1000 = 1. The rotation moves the image into negative x, so it is shifted right by the
      // bitmap height to bring it back on screen.
      if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
         scaleX = screenSize.x / (float)imageBit.getHeight();
         scaleY = screenSize.y / (float)imageBit.getWidth();
         matrix.preRotate(90f, 0f, 0f);
         matrix.postTranslate((float)imageBit.getHeight(), 0f);
      }
      else {
         scaleX = screenSize.x / (float)imageBit.getWidth();
         scaleY = screenSize.y / (float)imageBit.getHeight();
      }

      // Scaling is applied after the rotation and shift, about the origin. The two factors differ,
      // so the image is stretched to the screen rather than keeping its aspect ratio.
      matrix.postScale(scaleX, scaleY, 0f, 0f);
      // The matrix set below only takes effect with ScaleType.MATRIX; other scale types make the
      // view compute its own matrix.
      imageBackDrop.setScaleType(ScaleType.MATRIX);
      imageBackDrop.setImageMatrix(matrix);
      imageBackDrop.setImageBitmap(imageBit);
      imageBackDrop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.appintro_welcome_bg_expand));

      /* animate the icon */
      ImageView imageIcon = findViewById(R.id.iv_icon);
      imageIcon.startAnimation(
            AnimationUtils.loadAnimation(this, R.anim.appintro_welcome_icon_collapse));

      /* setup action bar toolbar */
      this.toolbar = this.findViewById(R.id.toolbar);
      this.setSupportActionBar(this.toolbar);
      // The toolbar is made transparent at once, so the first touch both shows the hidden action
      // bar and fades it in.
      this.toolbar.animate().setDuration(0).alpha(0);

      /* enable the home button and hide the action bar */
      this.actionBar = this.getSupportActionBar();
      this.actionBar.setDisplayHomeAsUpEnabled(true);
      this.actionBar.hide();

      /* fade in the about text */
      View textContainer = ActivityAbout.this.findViewById(R.id.about_text_container);
      // The first animation snaps the text to transparent; the second fades it to opaque over one
      // second after a two second delay.
      textContainer.animate().setDuration(0).alpha(0).start();
      textContainer.animate().setDuration(1000L).setStartDelay(2000L).alpha(1).start();

      TextView ampVersionText = findViewById(R.id.textview_ampwifi);
      ampVersionText.setMovementMethod(LinkMovementMethod.getInstance());
      ampVersionText.setText(
            Html.fromHtml(
                  String.format(
                        "<a href=\"\">%s</a>",
                        App.instance.getAppVersionText())));

      // Clicks on the version link go to ClickHandler with this activity.
      ampVersionText.setOnClickListener(new ClickHandler(this));
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item != null) {
         switch (item.getItemId()) {
            case android.R.id.home:
               this.finish();
               break;

            default:
               break;
         }
      }
      return false;
   }

   @Override
   public void onStart() {
      super.onStart();
      // Logged on every start, including returns from the background, not only on creation.
      Analytics.logEvent("VIEW_ABOUT");
   }

   @Override
   public boolean onTouchEvent(MotionEvent ev) {
      // Only ACTION_DOWN toggles, so one tap toggles once. After the first show, visibility is
      // driven by opacity alone, so toolbarVisible tracks the opacity target rather than
      // isShowing.
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
         if (this.actionBar.isShowing() == false) {
            this.actionBar.show();
         }
         this.toolbarVisible = !this.toolbarVisible;
         this.toolbar.animate().setDuration(200).alpha(this.toolbarVisible ? 1 : 0);
      }

      return super.onTouchEvent(ev);
   }
}
