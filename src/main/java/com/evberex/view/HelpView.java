/*
 * SOS button that a user long-presses to ask for help after a cancelable five-second countdown, or
 * to report being safe. A long press moves HELP to COUNTING, and a tap or a touch on the
 * confirmation notification returns it to HELP. When the countdown ends, a delayed runnable calls
 * the listener. setupView must run before any press, because it creates the handler, toast,
 * notification and runnables that the click callbacks use.
 */
package com.evberex.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.evberex.R;
import com.evberex.Utils;
import com.evberex.listener.INotificationListener;

/**
 * Help button view that responds to state changes
 */
public class HelpView extends FrameLayout implements
		View.OnLongClickListener, View.OnClickListener
{
	public static enum HelpState
	{
		HELP, COUNTING, SAFE
	}

	private HelpState state;
	private LayoutInflater mLayoutInflater;
	private Button mHelpButton;
	private TextView mTimeoutTextView;
	private HelpViewListener listener;
	/**
	 * Countdown length in milliseconds; setupView converts it to whole seconds for the on-screen
	 * count.
	 */
	private static int ASK_HELP_TIMEOUT = 5000;
	private Handler helpHandler;
	private Runnable askHelpRunnable;
	private Runnable timeoutRunnable;
	private int count;
	private int maxTimeout;
	private Toast hintToast;
	private AppMsg confirmAppMsg;
	private AppMsg confirmSafeAppMsg;
	public String requestId = "";


	public HelpView(Context context)
	{
		super(context);
		init(context);
	}

	public HelpView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public HelpView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		mLayoutInflater = LayoutInflater.from(context);
		View v = mLayoutInflater.inflate(R.layout.help_view_layout, null);
		
		mHelpButton = (Button) v.findViewById(R.id.help_button);
		mTimeoutTextView = (TextView) v.findViewById(R.id.timeout_textview);
		
		mHelpButton.setOnLongClickListener(this);
		mHelpButton.setOnClickListener(this);
		
		state = HelpState.HELP;
		addView(v);
	}

	public void setupView(final Activity activity, final HelpViewListener listener)
	{
		this.listener = listener;
		
		maxTimeout = ASK_HELP_TIMEOUT / 1000;
		count = maxTimeout;
		helpHandler = new Handler();
		
		hintToast = Toast.makeText(activity, activity.getString(R.string.hint_ask_help),
				Toast.LENGTH_SHORT);
		
		confirmAppMsg = Utils.showCancelableNotification(activity, 
				activity.getString(R.string.help_request_in_progress), ASK_HELP_TIMEOUT, new INotificationListener() {
					
					@Override
					public void notificationTouched() {
						cancelCount();
					}
				});
		
		// Shows the current count, then decrements it and reposts itself every second while count
		// is not negative. Starting from 5, it displays 5, 4, 3, 2, 1 and 0 over about five
		// seconds, then stops.
		timeoutRunnable = new Runnable()
		{
			@Override
			public void run() 
			{
				mTimeoutTextView.setText(""+count);
				count--;
				
				if (count >= 0)
				{
					helpHandler.postDelayed(timeoutRunnable, 1000);	
				}
			}
		};
		
		askHelpRunnable = new Runnable()
		{
			@Override
			public void run() {
				// Clears any leftover tick before reporting. The state is not changed here: only
				// setState or cancelCount move it out of COUNTING.
				helpHandler.removeCallbacks(timeoutRunnable);
				
				listener.helpViewDidAskForHelp();
			}
		};
	}

	@Override
	public boolean onLongClick(View view) 
	{
		hintToast.cancel();
		
		if (state == HelpState.HELP)
		{
			state = HelpState.COUNTING;
			updateView();
			
			// The help request fires one second after the last tick: the ticks run from 0 to 5 s,
			// and the request runs at 6 s.
			helpHandler.postDelayed(askHelpRunnable, ASK_HELP_TIMEOUT + 1000);
			count = maxTimeout;
			helpHandler.postDelayed(timeoutRunnable, 0);
			
			confirmAppMsg.show();
		} else if (state == HelpState.SAFE)
		{
			// notify safe
			listener.helpViewIsSafeNow();
			// Redraws from the current state, which the listener may have changed; this method
			// itself leaves it SAFE.
			updateView();
		}
		// Returning true consumes the long press, so onClick does not also fire for it.
		return true;
	}

	@Override
	public void onClick(View view) 
	{
		if (state == HelpState.HELP || state == HelpState.SAFE)
		{
			hintToast.show();
		} else if (state == HelpState.COUNTING)
		{
			// A tap during the countdown aborts the request before askHelpRunnable runs.
			cancelCount();
		}
	}

	
	/**
	 * Also called when the confirmation notification is touched. Removing both runnables drops the
	 * pending help request and the ticking count, and the button is reset to the HELP look
	 * directly.
	 */
	private void cancelCount() {
		confirmAppMsg.cancel();
		state = HelpState.HELP;
		mHelpButton.setBackgroundResource(R.drawable.bt_sos_text);
		helpHandler.removeCallbacks(askHelpRunnable);
		helpHandler.removeCallbacks(timeoutRunnable);
		mTimeoutTextView.setText("");
	}

	public HelpState getState() 
	{
		return state;
	}

	public void setState(HelpState state) 
	{
		this.state = state;
		updateView();
	}
	
	public void updateView()
	{
		switch (state)
		{
		case HELP:
			mHelpButton.setBackgroundResource(R.drawable.bt_sos_text);
			mTimeoutTextView.setText("");
			break;
		case COUNTING:
			mHelpButton.setBackgroundResource(R.drawable.bt_sos_empty);
			break;
		case SAFE:
			mHelpButton.setBackgroundResource(R.drawable.bt_safe_text);
			mTimeoutTextView.setText("");
			break;
		}
	}

	public interface HelpViewListener
	{
		void helpViewDidAskForHelp();
		void helpViewIsSafeNow();
	}
}
