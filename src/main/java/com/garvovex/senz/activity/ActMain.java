/*
 * Hosts the app's single fragment container and manages the session across the activity lifecycle.
 * onCreate picks the display language, loads saved data and shows either the login or the home
 * screen; onResume reconnects through initialConnection unless the app was paused for under 10
 * seconds. shutdown, run from both onPause and onDestroy, saves data and stops the notifier once
 * per pause, and the static pause, pauseTime and initial flags link these steps. Back presses are
 * filtered so forced alerts stay open, open alerts close first, and leaving from the root screen
 * needs a second press within 2 seconds.
 */
package com.garvovex.senz.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garvovex.senz.Callback;
import com.garvovex.senz.Config;
import com.garvovex.senz.Data;
import com.garvovex.senz.R;
import com.garvovex.senz.fragment.AlertFragment;
import com.garvovex.senz.fragment.FrgHome;
import com.garvovex.senz.fragment.FrgLogin;
import com.garvovex.senz.fragment.PAFragment;

import java.util.Arrays;
import java.util.Locale;

import json.authenticate.AuthenticateParser;
import json.thermostatGet.ThermostatGetParser;

import valdalia.datafetch.IDDataController;
import valdalia.helpers.Helpers;
import valdalia.helpers.IDAnimation;

public class ActMain extends AppCompatActivity
{
	public static String TERMS_ACCEPTED = "TERMS_ACCEPTED";

	/**
	 * Static so they outlive this instance: pause is set by shutdown and cleared in onResume,
	 * pauseTime records when it was set, and initial is true while initialConnection is in flight
	 * so onResume does not start a second one.
	 */
	static boolean pause = false;
	static long pauseTime = 0;
	static boolean initial = false;

	Toast backToast;

	View splashView;
	View blurView;
	View alertView;
	View noClickView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		IDDataController.init(getApplicationContext());
		Config.DENSITY = getResources().getDisplayMetrics().density;
		// A language saved under LANG wins; otherwise the upper-cased device language is used only
		// if it appears in pa_languages, else EN, so a device set to an unlisted language falls
		// back to EN.
		if (getSharedPreferences("Garvovex", MODE_PRIVATE).contains("LANG"))
		{
			Data.Time.locale(getSharedPreferences("Garvovex", MODE_PRIVATE).getString("LANG", "EN"));
		}
		else
		{
			String language = Locale.getDefault().getLanguage().toUpperCase();
			if (!Arrays.asList(getResources().getStringArray(R.array.pa_languages)).contains(language))
			{
				Data.Time.locale("EN");
			}
			else
			{
				Data.Time.locale(language);
			}
		}
		// Forces the resource configuration and the default locale to Config.LANGUAGE before the
		// layout is inflated, so strings load in the chosen language.
		Configuration config = new Configuration();
		config.locale = new Locale(Config.LANGUAGE);
		Locale.setDefault(new Locale(Config.LANGUAGE));
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());

		setContentView(R.layout.act_main);

		splashView = findViewById(R.id.splash);
		blurView = findViewById(R.id.blur_view);
		alertView = findViewById(R.id.alert_view);
		noClickView = findViewById(R.id.no_click_view);

		Data.Thermostat.init(this);
		Data.load(this);

		// Only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, and replacing it here would discard that state. Login is shown unless both a
		// session id and thermostat groups are loaded.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_view, (Data.Fetch.sessionId() == null || Data.Thermostat.groups()
							== null
							? new FrgLogin()
							: new FrgHome()))
					.commit();
		}

		blurView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Ignores taps while the blur is still fading, then closes a showing alert through
				// onBackPressed and disables the blur until an alert enables it again.
				if (view.getAnimation() == null)
				{
					if (PAFragment.showingAlert)
					{
						onBackPressed();
					}
					view.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Read on every resume because the system clock format can change while the app is in the
		// background.
		Config.IS24HOUR = DateFormat.is24HourFormat(this);

		// Example: paused at t and resumed at t+4000 ms, 4000 is under 10000, so the notifier just
		// restarts; resumed at t+15000 ms, a full reconnect runs.
		if (!initial && Data.Fetch.sessionId() != null && Data.Thermostat.groups() != null)
		{
			if (pause && pauseTime + 10000 > System.currentTimeMillis())
			{
				Data.Fetch.notifier(true, true);
				splashView.setVisibility(View.GONE);
			}
			else
			{
				pause = false;
				initialConnection();
			}
		}
		// Cleared on every resume so the next onPause or onDestroy gets through shutdown's guard
		// again.
		pause = false;
	}

	private void initialConnection()
	{
		initial = true;
		splashView.setVisibility(View.VISIBLE);

		// The splash covers the screen until one of the branches below hides it. A result that
		// arrives after the activity paused is dropped and only clears initial, so the next resume
		// tries again.
		Data.Fetch.authenticate(null, null, new Callback<AuthenticateParser>()
		{
			@Override
			protected void onResponse(boolean success, AuthenticateParser parser)
			{
				if (pause)
				{
					initial = false;
				}
				else if (success)
				{
					// Authentication succeeded but left no session id, so stored data is wiped,
					// the notifier stops and the user is sent back to login.
					if (Helpers.isSet(Data.Fetch.sessionId()))
					{
						Data.Fetch.thermostats(new Callback<ThermostatGetParser>()
						{
							@Override
							protected void onResponse(boolean success, ThermostatGetParser parser)
							{
								initial = false;
								if (success)
								{
									Data.Fetch.notifier(true, true);
									splashView.setVisibility(View.GONE);
								}
								else
								{
									Toast.makeText(ActMain.this, R.string.alert_unknown_error, Toast.LENGTH_LONG)
											.show();
									splashView.setVisibility(View.GONE);
								}
							}
						});
					}
					else
					{
						initial = false;
						Data.delete(ActMain.this);
						Data.Fetch.notifier(false, false);
						PAFragment.Navigation.popToAdd(null, new FrgLogin());
						splashView.setVisibility(View.GONE);
					}
				}
				else
				{
					// Connection failed: a retry alert is shown with forced set, so onBackPressed
					// ignores it and its OK button, which ends the process, is the only way out.
					initial = false;
					PAFragment.showingAlert = true;

					AlertFragment fragment = AlertFragment.newInstance(R.layout.alert_retry_connection, new AlertFragment.AlertDelegate()
					{
						@Override
						public void initAlert(AlertFragment alertFragment, View view)
						{
							view.findViewById(R.id.alert_ok).setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									onBackPressed();
									System.exit(0);
								}
							});
						}
					});
					AlertFragment.parent = ActMain.this.getClass().getSimpleName();
					// commitAllowingStateLoss because this callback can arrive after the activity
					// state has been saved.
					getSupportFragmentManager().beginTransaction().replace(R.id.alert_view, fragment).commitAllowingStateLoss();
					blurView.setEnabled(true);
					// The blur is enabled but not clickable, so a tap outside the alert does
					// nothing; alert and blur both fade in over 300 ms from invisible.
					blurView.setClickable(false);
					alertView.setVisibility(View.INVISIBLE);
					IDAnimation.fadeView(blurView, 300, true);
					IDAnimation.fadeView(alertView, 300, true);
					PAFragment.forced = true;

				}
			}
		});
	}

	@Override
	protected void onPause()
	{
		shutdown();

		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		shutdown();

		super.onDestroy();
	}

	/**
	 * Guarded by pause so the onPause then onDestroy sequence saves and stops the notifier only
	 * once; pauseTime feeds the 10-second check in onResume.
	 */
	private void shutdown()
	{
		if (!pause)
		{
			pause = true;
			pauseTime = System.currentTimeMillis();
			Data.save(this);
			Data.Fetch.notifier(false, false);
		}
	}

	@Override
	public void onBackPressed()
	{
		if (PAFragment.forced)
		{
			return;
		}

		// If pending fragment transactions were executed, this press only flushes them and does
		// nothing else.
		if (getSupportFragmentManager().executePendingTransactions())
		{
			return;
		}

		// An open alert is dismissed first: the keyboard is hidden and the alert, blur and
		// no-click layers fade out over 300 ms.
		if (blurView.getVisibility() == View.VISIBLE && PAFragment.showingAlert)
		{
			if (PAFragment.currentFragment() != null)
			{
				PAFragment.currentFragment().hideKeyboard();
			}
			IDAnimation.fadeView(alertView, 300, false);
			IDAnimation.fadeView(blurView, 300, false);
			IDAnimation.fadeView(noClickView, 300, false);

			PAFragment.showingAlert = false;
		}
		else if (getSupportFragmentManager().getBackStackEntryCount() == 0)
		{
			// Root screen: the first press shows app_exit and arms backToast for 2000 ms; a second
			// press inside that window cancels the toast and lets the activity finish.
			if (backToast != null)
			{
				backToast.cancel();
				backToast = null;
				super.onBackPressed();
				return;
			}
			backToast = Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT);
			backToast.show();
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					backToast = null;
				}
			}, 2000);
		}
		else
		{
			super.onBackPressed();
		}
	}
}
