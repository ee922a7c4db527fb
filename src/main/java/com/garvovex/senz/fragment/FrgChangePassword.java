/*
 * Changes the account password: the button reads the old, new and confirmation fields, rejects a
 * mismatch locally, then sends old and new through Data.Fetch.changePassword and reports the
 * result.
 */
package com.garvovex.senz.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.garvovex.senz.Callback;
import com.garvovex.senz.Data;
import com.garvovex.senz.R;

import json.changePassword.ChangePasswordParser;

public class FrgChangePassword extends PAFragment {

    @Override
    protected String getTitle()
    {
        return getString(R.string.settings_change_password);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        setClickable(view, R.id.change_password_btn, false);
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        switch (view.getId())
        {
            case R.id.change_password_btn:
                final String oldPass = getTextViewString(R.id.change_password_old_password);
                final String newPass = getTextViewString(R.id.change_password_new_password);
                String newPassConfirm = getTextViewString(R.id.change_password_new_password_confirm);

                // The confirmation is checked only against the new password; the old one is left
                // for the server to verify.
                if (!newPass.equals(newPassConfirm))
                {
                    showMessage(R.string.alert_passwords_not_equal);
                    break;
                }
                Data.Fetch.changePassword(oldPass, newPass, new Callback<ChangePasswordParser>()
                {
                    @Override
                    protected void onResponse(boolean success, ChangePasswordParser parser)
                    {
                        // On success the new password replaces PASS in the Garvovex preferences,
                        // the value FrgDeleteAccount compares against; any failure, network errors
                        // included, shows the wrong-password message.
                        if (success && parser.getChangePassword().getSuccess())
                        {
                            showMessage(R.string.alert_password_changed);
                            view.getContext().getSharedPreferences("Garvovex", Context.MODE_PRIVATE).edit().putString("PASS", newPass).commit();
                        }
                        else
                        {
                            showMessage(R.string.alert_wrong_password);
                        }
                    }
                });
                break;
        }
    }
}
