/*
 * Settings menu that makes eight rows clickable and sends each tap to its screen. The e-mail,
 * EULA, terms of use and privacy policy rows all open FrgLicense, each with its own LICENSE
 * constant. Log out clears stored data, stops the notifier and returns to the login screen.
 */
package com.garvovex.senz.fragment;

import android.os.Bundle;
import android.view.View;

import com.garvovex.senz.Data;
import com.garvovex.senz.R;

/**
 * Fragment shown when the user click on the Settings icon and displays all the
 * possible options to change on this section.
 */
public class FrgSettings extends PAFragment
{

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{

		setClickable(v, R.id.settings_change_password, true);
		setClickable(v, R.id.settings_delete_account, true);
		setClickable(v, R.id.settings_email, true);
		setClickable(v, R.id.settings_eula, true);
		setClickable(v, R.id.settings_language, true);
		setClickable(v, R.id.settings_log_out, true);
		setClickable(v, R.id.settings_privacy_policy, true);
		setClickable(v, R.id.settings_terms_of_use, true);
		// The version name "4.00" and code 4000 are literal values formatted into the
		// settings_version string.
		getTextView(v, R.id.settings_version_code).setText(getString(R.string.settings_version, "4.00", String.valueOf(4000)));
	}

	@Override
	protected String getTitle()
	{
		return getString(R.string.settings_title);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
        switch (v.getId())
		{
		case R.id.settings_change_password: {
            Navigation.add(new FrgChangePassword());
        } break;
		case R.id.settings_delete_account: {
			Navigation.add(new FrgDeleteAccount());
        } break;
		case R.id.settings_email: {
			Navigation.add(new FrgLicense().addArg("LICENSE", FrgLicense.EMAIL));
        } break;
		case R.id.settings_eula: {
			Navigation.add(new FrgLicense().addArg("LICENSE", FrgLicense.EULA));
		} break;
		case R.id.settings_terms_of_use: {
            Navigation.add(new FrgLicense().addArg("LICENSE", FrgLicense.TOU));
        } break;
		case R.id.settings_privacy_policy: {
			Navigation.add(new FrgLicense().addArg("LICENSE", FrgLicense.PP));
        } break;
		case R.id.settings_language: {
			Navigation.add(new FrgLanguages());
        } break;
		case R.id.settings_log_out: {
			// Data is cleared and the notifier stopped before navigation, so the login screen
			// starts with no stored session. Through popToAdd, FrgLogin is pushed with a null
			// first argument.
			Data.delete(getActivity());
			Data.Fetch.notifier(false, false);
			Navigation.popToAdd(null, new FrgLogin());
        } break;
		}
	}
}
