/*
 * Shows a logo image as the activity opens, waits 1.5 seconds, then shrinks the logo to nothing
 * and closes the activity once the shrink ends. onCreate binds the image view before it calls
 * animateOnClose, which depends on that view being set.
 */
package com.peldetro.lightsaber;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class BeforeClose extends AppCompatActivity{
    ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_close);
        imageView = (ImageView)findViewById(R.id.logoOnClose);
        animateOnClose();
    }

    /**
     * Shows the logo, waits 1.5 s, then starts a shrink-to-zero animation and closes the activity
     * when it ends.
     */
    private void animateOnClose(){
    imageView.setVisibility(View.VISIBLE);
        // Only onFinish does work, so the 1000 ms tick interval has no effect.
        CountDownTimer timer = new CountDownTimer(1500,1000 ) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The scale is reset to full size so the shrink always starts from 1 and ends at
                // 0.
                imageView.setScaleX(1);
                imageView.setScaleY(1);
                imageView.animate().scaleX(0).scaleY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish();
                    }
                }).start();
            }
        };
        timer.start();


    }
}
