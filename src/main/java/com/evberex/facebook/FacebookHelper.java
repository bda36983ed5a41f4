/*
 * Wraps the Facebook calls the app makes: storing the access token of an open session, showing a
 * share dialog, sending an app invite and posting a feed story. The methods are static and keep no
 * state of their own. They read app strings through the application context and hand the work to
 * the Facebook SDK session and dialog classes or to the SimpleFacebook library. publishStory reads
 * the same share preference that FacebookLoginFragment writes, so unticking that box there stops
 * stories from being posted here.
 */
package com.evberex.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evberex.Constants;
import com.evberex.EvbeRexApplication;
import com.evberex.R;
import com.evberex.controls.StaticController;
import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.List;

public class FacebookHelper {

    private static String LOG_TAG = FacebookHelper.class.getSimpleName();

    /**
     * A token reaches StaticController.setToken only from an active, opened session. With no
     * session, or a closed one, nothing is stored and the call only logs, so callers can't count
     * on a token being set afterwards.
     */
    public static void authUser() {
        Session session = Session.getActiveSession();
        if( session != null && session.isOpened() ) {
            StaticController.setToken(session.getAccessToken());
            Log.d(LOG_TAG, "user logged in");
        } else {
            Log.d(LOG_TAG, "Not able to auth the user since no session is available.");
        }
    }

    public static void share( Activity activity) {
        Context context = EvbeRexApplication.getAppContext();
        // The builder needs the activity to host the dialog, while the strings come from the
        // application context. The shared link is always Constants.GOOGLE_PLAY_URL.
        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
                .setName( context.getString(R.string.app_name))
                .setDescription( context.getString(R.string.facebook_share_description))
                .setLink( Constants.GOOGLE_PLAY_URL)
                .build();
        shareDialog.present();
    }

    public static void invite( Activity activity ) {
        // Completion and cancel are ignored here; only exceptions and failures reach the log.
        OnInviteListener onInviteListener = new OnInviteListener() {
            @Override
            public void onComplete(List<String> invitedFriends, String requestId) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onException(Throwable throwable) {
                // String.valueOf turns a null exception message into the text "null", so Log.d
                // gets a non-null message.
                Log.d(LOG_TAG, String.valueOf(throwable.getMessage()));
            }

            @Override
            public void onFail(String reason) {
                Log.d(LOG_TAG, reason);
            }
        };

        SimpleFacebook simpleFacebook = SimpleFacebook.getInstance(activity);
        String message = "Have you tried the new Gunalert app? It's really helpful.";
        simpleFacebook.invite(message, onInviteListener, null);
    }


    public static void publishStory(String title) {

        /**
         * Publish story when set to active
         */
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(EvbeRexApplication.getAppContext());
        // The share flag defaults to true when its key was never written, so stories are posted
        // until the user turns the option off in FacebookLoginFragment.
        boolean shareFacebook = sharedPref.getBoolean(EvbeRexApplication.getAppContext().getString(R.string.settings_key_share_facebook), true);

        if(shareFacebook) {
            // The message is the caller's title followed by a hashtag; the name, caption,
            // description and link are fixed.
            Feed feed = new Feed.Builder()
                    .setMessage(title + "   #gunalert")
                    .setName("Guna Alert")
                    .setCaption("Let's catch all those criminals!")
                    .setDescription("Send alert notifications when you are in danger, and see what's happening around you.")
                    .setLink(Constants.GOOGLE_PLAY_URL)
                    .build();

            // Unlike invite, this uses the no-argument getInstance, so it relies on SimpleFacebook
            // having been set up with an activity beforehand.
            SimpleFacebook simpleFacebook = SimpleFacebook.getInstance();

            // Publishing is asynchronous; outcomes go only to the log, and nothing is reported
            // back to the caller.
            simpleFacebook.publish(feed, new OnPublishListener() {
                @Override
                public void onThinking() {

                }

                @Override
                public void onException(Throwable throwable) {
                    Log.d(LOG_TAG, String.valueOf(throwable.getMessage()));
                }

                @Override
                public void onFail(String reason) {
                    Log.d(LOG_TAG, reason);
                }

                @Override
                public void onComplete(String response) {
                    Log.d(LOG_TAG,response);
                }
            });
        }
    }

}
