/*
 * Takes an email address, prefilled from the "EMAIL" argument, and asks the server to send a
 * password reset. Tapping the button checks the address with Helpers.isEmailValid and shows a
 * loading alert. It then calls Data.Fetch.forgotPassword, and the callback hides the alert and
 * shows either a sent message or an unknown-error message.
 */
package com.garvovex.senz.fragment;

import android.os.Bundle;
import android.view.View;

import com.garvovex.senz.Callback;
import com.garvovex.senz.Data;
import com.garvovex.senz.R;

import json.forgotPassword.ForgotPasswordParser;

import valdalia.helpers.Helpers;

// -----------------------------------------------------------------------------
public class FrgForgotPassword extends PAFragment
{
    // -------------------------------------------------------------------------
    // View handling
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Setup email
        getTextView(view, R.id.forgot_password_email_input).setText(getArguments().getString("EMAIL"));

        // Setup clickables
        setClickable(view, R.id.forgot_password_btn, false);
    }
    @Override
    protected String getTitle()
    {
        return getString(R.string.forgot_password_title);
    }
    // -------------------------------------------------------------------------
    // Lifecycle
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The email is prefilled again here, with a check for missing arguments that onViewCreated
        // does not make.
        super.onActivityCreated(savedInstanceState);
        if(getArguments() != null)
            getTextView(R.id.forgot_password_email_input).setText(getArguments().getString("EMAIL"));
        setClickable(R.id.forgot_password_btn, false);
    }
    // -------------------------------------------------------------------------
    // OnClick
    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        switch(view.getId())
        {
            case R.id.forgot_password_btn:
                final String email = getTextViewString(R.id.forgot_password_email_input);
                // An invalid address only shows a message; no request is sent, and break leaves
                // the switch.
                if(!Helpers.isEmailValid(email))
                {
                    showMessage(R.string.alert_invalid_email);
                    break;
                }
                // The delegate overrides nothing, and the alert is closed only by hideAlert in the
                // callback below.
                forceAlert(R.layout.alert_loading, new AlertFragment.AlertDelegate() {});

                Data.Fetch.forgotPassword(email, new Callback<ForgotPasswordParser>()
                {
                   @Override
                   protected void onResponse(boolean isSuccess, ForgotPasswordParser parsedJson)
                   {
                       hideAlert();
                       // Short-circuiting means parsedJson is read only when isSuccess is true; a
                       // reply whose success flag is false is treated as the same unknown error.
                       if(!isSuccess || !parsedJson.getForgotPassword().getSuccess())
                       {
                           showMessage(R.string.alert_unknown_error);
                           return;
                       }
                       showMessage(R.string.alert_forgot_password_sent);
                   }
                });
                break;
        }
    }
}
// -----------------------------------------------------------------------------
