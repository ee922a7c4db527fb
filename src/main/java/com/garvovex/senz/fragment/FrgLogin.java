/*
 * Login screen that keeps the e-mail, the password and the "remember" switch in the "Garvovex"
 * preferences under MAIL, PASS and PASSSAVE, and uses them to prefill its fields. A login checks
 * the input, calls Data.Fetch.authenticate, and maps the returned error code to a message, a
 * resend-mail alert, or a thermostat fetch followed by FrgHome. The static emailSet flag keeps
 * onViewCreated from wiping the stored credentials, and makes the next onStart fill in the stored
 * e-mail, after which the flag is reset.
 */
package com.garvovex.senz.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.garvovex.senz.Callback;
import com.garvovex.senz.Config;
import com.garvovex.senz.Data;
import com.garvovex.senz.R;

import json.authenticate.AuthenticateParser;
import json.resendConfirmationEmail.ResendConfirmationEmailParser;
import json.thermostatGet.ThermostatGetParser;

import valdalia.helpers.Helpers;
import valdalia.views.IDSwitchView;

/**
 * Fragment for logging in.
 */
public class FrgLogin extends PAFragment
{

	public static boolean emailSet = false;

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{

		setClickable(v, R.id.login_btn, false);
		setClickable(v, R.id.login_forgot_btn, true);
		setClickable(v, R.id.login_create_btn, true);
		setClickable(v, R.id.login_demo_btn, false);
		setClickable(v, R.id.login_remember_text, false);
		SharedPreferences prefs = getActivity().getSharedPreferences("Garvovex", Context.MODE_PRIVATE);
		boolean savePass = prefs.getBoolean("PASSSAVE", false);
		((IDSwitchView) getView(v, R.id.login_remember)).setChecked(savePass);
		// With remember on, the stored credentials prefill both fields. With it off, they are
		// deleted unless emailSet asks onStart to show the stored e-mail.
		if (savePass)
		{
			getTextView(v, R.id.login_email_input).setText(prefs.getString("MAIL", ""));
			getTextView(v, R.id.login_password_input).setText(prefs.getString("PASS", ""));
		}
		else if (!emailSet)
			prefs.edit().remove("MAIL").remove("PASS").commit();
	}

	@Override
	protected String getTitle()
	{
		return getString(R.string.login);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The notifier is switched off while on this screen and turned on with (true, true) only
		// after the thermostats load.
		Data.Fetch.notifier(false, false);
		getActivity().findViewById(R.id.topbar_left_btn).setVisibility(View.INVISIBLE);
		SharedPreferences prefs = getActivity().getSharedPreferences("Garvovex", Context.MODE_PRIVATE);

		boolean savePass = prefs.getBoolean("PASSSAVE", false);
		// The password field is reset on every start, so it is emptied whenever remember is off.
		getTextView(R.id.login_password_input).setText(savePass ? prefs.getString("PASS", "") : "");

		if (emailSet)
		{
			getTextView(R.id.login_email_input).setText(prefs.getString("MAIL", ""));
			emailSet = false;
		}
	}

	@Override
	public void onStop()
	{
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("Garvovex", Context.MODE_PRIVATE).edit();
		// Saving the switch state on stop lets the next onViewCreated and onStart decide whether
		// to prefill or wipe.
		editor.putBoolean("PASSSAVE", savedChecked()).commit();
		super.onStop();
	}

	private boolean savedChecked()
	{
		return ((IDSwitchView) getView(R.id.login_remember)).isChecked();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		String mail = getTextViewString(R.id.login_email_input);
		SharedPreferences prefs = getActivity().getSharedPreferences("Garvovex", Context.MODE_PRIVATE);
		// Runs before the dispatch for every click, so even the forgot and create taps overwrite
		// MAIL, and with an empty string when remember is off.
		prefs.edit().putString("MAIL", savedChecked()?mail:"").commit();
        switch (v.getId())
		{
		case R.id.alert_ok: {
            getActivity().onBackPressed();
        } break;
		case R.id.login_btn:
		case R.id.login_demo_btn: {
            // Both buttons share this path, and only the clicked id decides demo mode.
            login(mail, getTextViewString(R.id.login_password_input), v.getId() == R.id.login_demo_btn);
        } break;

		case R.id.login_remember_text: {
			getView(R.id.login_remember).performClick();
		} break;
		case R.id.login_forgot_btn: {
			Navigation.add(new FrgForgotPassword().addArg("EMAIL", mail), new Pair(getView(R.id.login_btn), "Btn"), new Pair(getView(R.id.login_email_input), "Input1"));
        } break;
		case R.id.login_create_btn: {
			Navigation.add(new FrgTermsConditions().addArg("EMAIL", mail));
        } break;
		}
	}

	void login(String mail, String pass, boolean demoMode)
	{
		// Demo mode skips both input checks, so empty fields still reach authenticate.
		if (!demoMode && !Helpers.isEmailValid(mail))
		{
			showMessage(R.string.alert_invalid_email);
			return;
		}

		if (!demoMode && pass.length() == 0)
		{
			showMessage(R.string.alert_wrong_password);
			return;
		}

		Config.DEMO_MODE = demoMode;

		// The loading alert is only shown for real logins, but hideAlert runs in the callback
		// either way.
		if (!demoMode)
			forceAlert(R.layout.alert_loading, new AlertFragment.AlertDelegate() {});

		Data.Fetch.authenticate(mail, pass, new Callback<AuthenticateParser>() {
			@Override
			protected void onResponse(boolean responseOK, AuthenticateParser model)
			{
				hideAlert();
				if (responseOK)
				{
					// The response can arrive after the fragment is detached, when getActivity is
					// null and no preferences can be reached.
					if(getActivity() == null)return;
					SharedPreferences prefs = getActivity().getSharedPreferences("Garvovex", Context.MODE_PRIVATE);
					// Any OK response stores mail and password, whatever the error code. If
					// remember is off, onViewCreated removes them again later.
					prefs.edit().putString("MAIL", mail).putString("PASS", pass).commit();
					// 0 means success, 1 is an unknown e-mail, 2 a wrong password, 3 a guid not
					// found, and 4 offers to resend the confirmation mail. Any other code is an
					// unknown error.
					switch (model.getAuthenticate().getErrorCode())
					{
						case 0: {
							Data.Fetch.thermostats(new Callback<ThermostatGetParser>() {
								@Override
								protected void onResponse(boolean responseOK, ThermostatGetParser model)
								{
									// Home is shown only once a thermostat list was received;
									// otherwise the user stays on login with an error.
									if (!responseOK||model.getThermostatGet() == null) {
										if(getActivity() != null)
											showMessage(R.string.alert_could_not_login);
										return;
									}
									Navigation.popToAdd(null, new FrgHome());
									Data.Fetch.notifier(true, true);
								}
							});
						}
							break;
						case 1: {
							showMessage(R.string.alert_email_not_found);
						}
							break;
						case 4: {
							showAlert(R.layout.alert_resend_email, new AlertFragment.AlertDelegate() {
								@Override
								public void initAlert(AlertFragment alert, View v)
								{
									setClickable(v, R.id.alert_ok, false);
									v.findViewById(R.id.alert_button).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v)
										{
											// The back press closes the resend alert before the
											// loading alert replaces it for the resend request.
											getActivity().onBackPressed();
											forceAlert(R.layout.alert_loading, new AlertFragment.AlertDelegate() {});
											Data.Fetch.resendAccountEmail(mail, new Callback<ResendConfirmationEmailParser>() {
												@Override
												protected void onResponse(boolean responseOK, ResendConfirmationEmailParser model)
												{
													hideAlert();
													// A failed request or a non-zero code shows a
													// generic error, while success only hides the
													// loader.
													if (!responseOK || model.getResendConfirmationEmail().getErrorCode() != 0)
														showMessage(R.string.alert_unknown_error);
												}
											});
										}
									});
								}
							});
						}
							break;
						case 2: {
							showMessage(R.string.alert_wrong_password);
						}
							break;
						case 3: {
							showMessage(R.string.alert_guid_not_found);
						}
							break;
						default: {
							showMessage(R.string.alert_unknown_error);
						}
					}
				}
				else
					showMessage(R.string.alert_could_not_login);
			}
		});
	}

}
