/*
 * Deletes the account after the user re-enters the password. The entry is first compared with the
 * one saved under PASS; then the notifier is stopped, a forced loading alert is shown and
 * Data.Fetch.deleteAccount runs. Success wipes local data and shows a forced message whose OK
 * returns to login; failure shows an error and restarts the notifier.
 */
package com.garvovex.senz.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.garvovex.senz.Callback;
import com.garvovex.senz.Data;
import com.garvovex.senz.R;

import json.deleteAccount.DeleteAccountParser;

public class FrgDeleteAccount extends PAFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        setClickable(view, R.id.delete_account_btn, false);
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.settings_delete_account);
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        switch (view.getId())
        {
            case R.id.delete_account_btn:
                final String pass = getTextViewString(R.id.delete_account_password_input);

                // The check is local, against the value saved under PASS, which FrgChangePassword
                // also updates; a mismatch never reaches the server.
                if (!getContext().getSharedPreferences("Garvovex", Context.MODE_PRIVATE).getString("PASS", "").equals(pass))
                {
                    showMessage(R.string.alert_wrong_password);
                    break;
                }
                forceAlert(R.layout.alert_loading, new AlertFragment.AlertDelegate() {});
                // The notifier stays stopped while the request runs; the failure branch below
                // turns it back on.
                Data.Fetch.notifier(false, false);
                Data.Fetch.deleteAccount(getActivity(), pass, new Callback<DeleteAccountParser>()
                {
                    @Override
                    protected void onResponse(boolean success, DeleteAccountParser parser)
                    {
                        hideAlert();
                        // Local data is deleted only after the server confirms, and the message
                        // alert is forced so its OK button is the only way on to login.
                        if (success && parser.getDeleteAccount().getSuccess())
                        {
                            Data.delete(getActivity());
                            forceAlert(R.layout.alert_message, new AlertFragment.AlertDelegate() {
                                @Override
                                public void initAlert(final AlertFragment alertFragment, final View view) {
                                    getTextView(view, R.id.alert_text).setText(R.string.alert_account_deleted);
                                    getView(view, R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hideAlert();
                                            PAFragment.Navigation.popToAdd(null, new FrgLogin());
                                        }
                                    });
                                }
                            });
                        }
                        else
                        {
                            showMessage(R.string.alert_unknown_error);
                            Data.Fetch.notifier(true, false);
                        }
                    }
                });
                break;
        }
    }
}
