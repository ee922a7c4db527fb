/*
 * Shows one of four texts, picked by the int "LICENSE" argument. Terms of use and privacy policy
 * are loaded as HTML into the WebView, while the EULA string resource and the Data.Thermostat
 * e-mail text go into the TextView. Views are looked up in onViewCreated and filled in
 * onActivityCreated, which runs after it. The same type value also picks the title.
 */
package com.garvovex.senz.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvovex.senz.Data;
import com.garvovex.senz.R;

import java.nio.charset.StandardCharsets;

/**
 * Fragment showing the EULA, the terms of use, the privacy policy or the
 * e-mail text, as chosen by the LICENSE argument.
 */
public class FrgLicense extends PAFragment
{

	public static final int EULA = 0, TOU = 1, PP = 2, EMAIL = 3;
	/**
	 * Stays EULA when no arguments are supplied, or when the argument has no "LICENSE" key.
	 */
	int type = EULA;
	
	private WebView webView;
	private TextView licenseText;
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		webView = v.findViewById(R.id.webView);
		licenseText = v.findViewById(R.id.license_text);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null)
            this.type = getArguments().getInt("LICENSE", EULA);
		switch (type)
		{
		case TOU: {
			// With a null base URL, the HTML is loaded as UTF-8 text, with no origin to resolve
			// relative links against.
			webView.loadDataWithBaseURL(null, Data.notificationHtml(requireContext()), "text/html", StandardCharsets.UTF_8.name(), null);
        } break;
		case PP: {
			webView.loadDataWithBaseURL(null, Data.privacyHtml(requireContext()), "text/html", StandardCharsets.UTF_8.name(), null);
        } break;
		case EULA: {
            licenseText.setText(Html.fromHtml(getString(R.string.eula_text)));
        } break;
		case EMAIL: {
            licenseText.setText(Data.Thermostat.email());
        } break;
		}
	}

	@Override
	protected String getTitle()
	{
		// Reads type as it stands when called, so any call before onActivityCreated yields the
		// EULA title.
		switch (type)
		{
		case TOU: {
			return getString(R.string.settings_terms_of_use);
        }
		case PP: {
			return getString(R.string.privacy_policy);
        }
		case EULA: {
			return getString(R.string.license_eula);
        }
		case EMAIL: {
			return getString(R.string.email);
        }
        default: return "";
		}
	}
}
