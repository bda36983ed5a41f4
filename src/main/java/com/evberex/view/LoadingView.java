/*
 * Spinner view that draws the launcher icon as its background and starts a rotation animation as
 * soon as it is built; stop cancels the animation and removes the view from layout.
 */
package com.evberex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evberex.R;

public class LoadingView extends View {

	
	public static final String LOG_TAG = "LoadingView";

	public LoadingView(Context context) {
		super(context);
		commonSetup();
	}
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonSetup();
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		commonSetup();
	}

    private void commonSetup() {

        Drawable bgDrawable = getResources().getDrawable( R.drawable.ic_launcher );
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(bgDrawable);
        } else {
            setBackgroundDrawable(bgDrawable);
        }

        startAnimation(animation);

    }
    
    public void stop()
    {
    	// getAnimation returns the animation started in commonSetup; GONE also frees its layout
    	// space.
    	getAnimation().cancel();
    	this.setVisibility(View.GONE);
    }

}
