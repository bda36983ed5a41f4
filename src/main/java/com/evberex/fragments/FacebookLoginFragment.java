/*
 * Shows the Facebook login screen with two preference checkboxes, and moves on to the main
 * fragment once the user is logged in. onCreate first checks the inherited mSimpleFacebook login
 * state. If the user is already logged in it goes straight on; otherwise it builds the error
 * dialog that the login listener shows on failure. onCreateView wires the login button and binds
 * each checkbox to a boolean in the default SharedPreferences. FacebookHelper.publishStory reads
 * the share key set here. A successful login stores the token through FacebookHelper.authUser and
 * then navigates away.
 */
package com.evberex.fragments;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evberex.Constants;
import com.evberex.EvbeRexApplication;
import com.evberex.R;
import com.evberex.base.BaseFragment;
import com.evberex.facebook.FacebookHelper;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.listeners.OnLoginListener;

public class FacebookLoginFragment extends BaseFragment {

    private Button loginButton;
    private CheckBox checkboxPhoto;
    private CheckBox checkBoxFacebook;
    /**
     * Built in onCreate only when the user is not yet logged in. The login listener shows it for
     * failures, exceptions and refused permissions.
     */
    private AlertDialog errorAlert;

    public FacebookLoginFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An existing login skips this screen entirely, and errorAlert stays unset on that path.
        if (mSimpleFacebook.isLogin()) {
            loginSucess();
        } else {
            // set builder
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            // The OK button has no listener, so pressing it only closes the dialog; being
            // cancelable, back also dismisses it.
            alertDialogBuilder.setMessage(getString(R.string.login_failed))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok), null);

            errorAlert = alertDialogBuilder.create();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedLayout = inflater.inflate(R.layout.facebooklogin_layout, container, false);

        loginButton = (Button)inflatedLayout.findViewById(R.id.authButton);
        // setLogin must run after loginButton is assigned, since it attaches the click listener to
        // that button.
        setLogin();

        checkboxPhoto = (CheckBox) inflatedLayout.findViewById(R.id.privacy_checkbox);
        final String photoKeyPreference = EvbeRexApplication.getAppContext().getString(R.string.settings_key_privacy);
        // The listener is attached before setChecked below. If restoring the stored value changes
        // the box state, the listener runs too, writing the preference and sending an analytics
        // event.
        checkboxPhoto.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPrivacyEnabled(photoKeyPreference, isChecked);
                EvbeRexApplication.sendGAEvent(Constants.GA_CATEGORY_LOGIN, Constants.GA_ACTION_LOGIN_CHANGED_PREFERENCE, photoKeyPreference + ":" + String.valueOf(isChecked));
            }
        });

        // isPrivate returns the boolean stored under the key, or true if none is stored, so a
        // fresh install starts with the box ticked.
        boolean photoEnabled = isPrivate(photoKeyPreference);

        checkboxPhoto.setChecked(photoEnabled);
        // Writing the value back stores the default, so after the first view the key exists even
        // if the user never touched the box.
        setPrivacyEnabled(photoKeyPreference, photoEnabled);

        checkBoxFacebook = (CheckBox) inflatedLayout.findViewById(R.id.facebook_share);
        final String facebookKeyPreference = EvbeRexApplication.getAppContext().getString(R.string.settings_key_share_facebook);
        checkBoxFacebook.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPrivacyEnabled(facebookKeyPreference, isChecked);
                EvbeRexApplication.sendGAEvent(Constants.GA_CATEGORY_LOGIN, Constants.GA_ACTION_LOGIN_CHANGED_PREFERENCE, facebookKeyPreference + ":" + String.valueOf(isChecked));
            }
        });

        // Same pattern as the photo checkbox, for the key FacebookHelper.publishStory checks
        // before posting. An unset key means the box is ticked and sharing is on.
        boolean facebookEnabled = isPrivate(facebookKeyPreference);
        checkBoxFacebook.setChecked(facebookEnabled);
        setPrivacyEnabled(facebookKeyPreference, facebookEnabled);
        return inflatedLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setLogin(){
        // Login listener
        final OnLoginListener onLoginListener = new OnLoginListener() {
            @Override
            public void onFail(String reason)
            {
                // The isShowing check keeps repeated failure callbacks from calling show again on
                // a dialog already on screen.
                if(!errorAlert.isShowing()) {
                    errorAlert.show();
                }
            }
            @Override
            public void onException(Throwable throwable)
            {
                if(!errorAlert.isShowing()) {
                    errorAlert.show();
                }
            }
            @Override
            public void onThinking()
            {
            }
            @Override
            public void onLogin()
            {
                // A successful login here and the already-logged-in case in onCreate both end in
                // loginSucess.
                loginSucess();

            }
            @Override
            public void onNotAcceptingPermissions(Permission.Type type)
            {
                // user didn't accept READ or WRITE permission
                if(!errorAlert.isShowing()) {
                    errorAlert.show();
                }
            }
        };

        // When pressed on login
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Login runs asynchronously and its result arrives through onLoginListener. The
                // analytics event is sent on every press, whatever the outcome.
                mSimpleFacebook.login(onLoginListener);
                EvbeRexApplication.sendGAEvent(Constants.GA_CATEGORY_LOGIN, Constants.GA_ACTION_LOGIN_PRESSED, "");
            }
        });
    }

    private boolean isPrivate(String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(EvbeRexApplication.getAppContext());
        // With true as the default, an absent key reads as enabled.
        return sharedPref.getBoolean(key, true);
    }

    private void setPrivacyEnabled( String key, boolean enabled) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(EvbeRexApplication.getAppContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, enabled);
        // commit writes synchronously and returns only after the value is stored. Here it runs on
        // the calling thread, including from checkbox callbacks.
        editor.commit();
    }


    private void loginSucess() {
        // authUser runs before navigation. If no open session exists it only logs and stores no
        // token, and navigation still happens.
        FacebookHelper.authUser();
        // This fragment's own arguments are forwarded unchanged to the main fragment.
        getBaseActivity().navigateTo(Constants.FRAGMENT_MAIN, 0, 0, false, getArguments());
    }
}
