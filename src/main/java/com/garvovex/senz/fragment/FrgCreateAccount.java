/*
 * Registers a new account from email and password fields, prefilled with the EMAIL argument. Input
 * is checked locally, a loading alert covers the request, and the response replaces it with a
 * message alert. That alert's OK button comes back to onClick, which leaves for the login screen
 * only after a successful signup has set FrgLogin.emailSet.
 */
package com.garvovex.senz.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.garvovex.senz.Callback;
import com.garvovex.senz.Data;
import com.garvovex.senz.R;

import json.createAccount.CreateAccountParser;

import valdalia.helpers.Helpers;

public class FrgCreateAccount extends PAFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // getArguments is read without a null check, so this screen expects to be created with an
        // EMAIL argument.
        getTextView(view, R.id.create_account_email_input).setText(getArguments().getString("EMAIL"));

        setClickable(view, R.id.create_account_btn, false);
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.create_account);
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        switch (view.getId())
        {
            case R.id.alert_ok:
                // emailSet is true only after a signup succeeded, so OK then also pops back;
                // otherwise the user stays to correct the form.
                if(FrgLogin.emailSet)
                {
                    hideAlert();
                    getActivity().onBackPressed();
                }
                else
                {
                    hideAlert();
                }
                break;
            case R.id.create_account_btn:
                final String email = getTextViewString(R.id.create_account_email_input);
                final String pass = getTextViewString(R.id.create_account_password_input);
                String passConfirm = getTextViewString(R.id.create_account_password_confirm_input);

                // Checks run in order: valid email, matching passwords, non-empty password; the
                // first failure stops the request.
                if (!Helpers.isEmailValid(email))
                {
                    showMessage(R.string.alert_invalid_email);
                    break;
                }
                if (!pass.equals(passConfirm))
                {
                    showMessage(R.string.alert_passwords_not_equal);
                    break;
                }
                if (pass.length() == 0)
                {
                    showMessage(R.string.alert_wrong_password);
                    break;
                }
                // A loading alert with an empty delegate covers the screen while the request runs.
                forceAlert(R.layout.alert_loading, new AlertFragment.AlertDelegate() {});

                Data.Fetch.createAccount(email, pass, new Callback<CreateAccountParser>()
                {
                    @Override
                    protected void onResponse(final boolean success, final CreateAccountParser parser)
                    {
                        hideAlert();
                        showAlert(R.layout.alert_message, new AlertFragment.AlertDelegate() {
                            @Override
                            public void initAlert(AlertFragment alertFragment, View view)
                            {
                                if(success)
                                {
                                    // Error code 0 is success, 2 and 3 get their own messages, and
                                    // 1 or any unknown code falls to the generic error.
                                    switch (parser.getCreateAccount().getErrorCode())
                                    {
                                        case 0:
                                            FrgLogin.emailSet = true;
                                            getTextView(view, R.id.alert_text).setText(R.string.alert_activation_email_sent);
                                            // On success the email is kept under MAIL, the saved
                                            // password is removed and PASSSAVE is turned off, so
                                            // no earlier credentials stay stored.
                                            getActivity().getSharedPreferences("Garvovex", Context.MODE_PRIVATE).edit().putBoolean("PASSSAVE", false).putString("MAIL", email).remove("PASS").commit();
                                            break;
                                        case 1:
                                        default:
                                            getTextView(view, R.id.alert_text).setText(R.string.alert_unknown_error);
                                            break;
                                        case 2:
                                            getTextView(view, R.id.alert_text).setText(R.string.alert_invalid_data);
                                            break;
                                        case 3:
                                            getTextView(view, R.id.alert_text).setText(R.string.alert_email_entered_before);
                                            break;
                                    }
                                }
                                else
                                {
                                    getTextView(view, R.id.alert_text).setText(R.string.alert_error_internet);
                                }
                                // Registers the alert's OK button so its tap reaches the alert_ok
                                // case of onClick.
                                setClickable(view, R.id.alert_ok, false);
                            }

                        });
                    }
                });
                break;
        }
    }
}
