/*
 * Consent screen with three checks, for terms of use, EULA and privacy policy, each toggling a
 * boolean field. check() copies these flags to the button activated states and check icons, and
 * enables start only when all three are set. Text labels and buttons open the matching FrgLicense.
 * Start records "GDPR" as true in the "Garvovex" preferences, then opens account creation when an
 * EMAIL argument was given, or otherwise goes home and turns the notifier on.
 */
package com.garvovex.senz.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.garvovex.senz.Data;
import com.garvovex.senz.R;

/**
 * Fragment displaying the EULA, the TAC and the Privacy Policy, which all
 * have to be accepted before continuing.
 */
public class FrgTermsConditions extends PAFragment
{
	private String email;
	View start_btn;
	View pp_btn;
	View eula_btn;
	View tac_btn;
	ImageView tac_check, pp_check, eula_check;
	/**
	 * These flags are the source of truth, and check() derives every view state from them.
	 */
	boolean tacActivated = false;
	boolean ppActivated = false;
	boolean eulaActivated = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null)
			email = getArguments().getString("EMAIL");
		// onViewCreated has already found the views by now, which check() needs because it
		// dereferences them.
		check();
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		super.onViewCreated(v, savedInstanceState);
		start_btn = v.findViewById(R.id.start_btn);
		pp_btn = v.findViewById(R.id.pp_btn);
		eula_btn = v.findViewById(R.id.eula_btn);
		tac_btn = v.findViewById(R.id.tac_btn);

		tac_check = v.findViewById(R.id.tac_check);
		eula_check = v.findViewById(R.id.eula_check);
		pp_check = v.findViewById(R.id.pp_check);
		setClickable(v, R.id.start_btn, true);
		setClickable(v, R.id.end_btn, true);
		setClickable(v, R.id.pp_btn, true);
		setClickable(v, R.id.tac_btn, true);
		setClickable(v, R.id.eula_btn, true);
		setClickable(v, R.id.tac_text, true);
		setClickable(v, R.id.eula_text, true);
		setClickable(v, R.id.pp_text, true);
		setClickable(v, R.id.tac_check, true);
		setClickable(v, R.id.eula_check, true);
		setClickable(v, R.id.pp_check, true);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Fields outlive a rebuilt view, so when the user returns from a FrgLicense screen the
		// fresh view gets the earlier choices back.
		check();
	}

	@Override
	public void onClick(View clicked)
	{
		super.onClick(clicked);
        switch (clicked.getId())
		{
		case R.id.start_btn: {
			getActivity().getSharedPreferences("Garvovex", Context.MODE_PRIVATE).edit().putBoolean("GDPR", true).apply();
			// A non-null EMAIL argument leads to FrgCreateAccount with that address; without
			// arguments the user goes straight to FrgHome.
			if (email != null)
				Navigation.add(new FrgCreateAccount().addArg("EMAIL", email));
			else
			{
				Navigation.popToAdd(null, new FrgHome());
				Data.Fetch.notifier(true, true);
			}
        } break;
		case R.id.end_btn: {
            Navigation.popToAdd(null, new FrgLogin());
        } break;
		case R.id.tac_text:
		case R.id.tac_btn: {
			Navigation.add(new FrgLicense().addArg("LICENSE", FrgLicense.TOU));
        } break;

		case R.id.eula_text:
		case R.id.eula_btn: {
			Navigation.add(new FrgLicense().addArg("LICENSE", FrgLicense.EULA));
		} break;
		case R.id.pp_text:
		case R.id.pp_btn: {
			Navigation.add(new FrgLicense().addArg("LICENSE", FrgLicense.PP));
        } break;
		case R.id.eula_check: {
			// check() keeps each button's activated state equal to its flag, so negating it flips
			// the flag, from false to true and back.
			eulaActivated = !eula_btn.isActivated();
        } break;
		case R.id.tac_check: {
			tacActivated = !tac_btn.isActivated();
        } break;
		case R.id.pp_check: {
			ppActivated = !pp_btn.isActivated();
        } break;
		}
		// check() is skipped when detached, since it needs getResources from an attached fragment.
		if (getActivity() != null)
			check();
	}

	private void check()
	{
		// For example, with terms and EULA accepted but privacy not, start stays disabled.
		start_btn.setEnabled(tacActivated && eulaActivated && ppActivated);
		pp_btn.setActivated(ppActivated);
		eula_btn.setActivated(eulaActivated);
		tac_btn.setActivated(tacActivated);
		tac_check.setImageDrawable(tacActivated?ResourcesCompat.getDrawable(getResources(), R.drawable.icon_check, null):null);
		eula_check.setImageDrawable(eulaActivated?ResourcesCompat.getDrawable(getResources(), R.drawable.icon_check, null):null);
		pp_check.setImageDrawable(ppActivated?ResourcesCompat.getDrawable(getResources(), R.drawable.icon_check, null):null);
	}

	@Override
	protected String getTitle()
	{
		// Empty title for this screen.
		return "";
	}
}
