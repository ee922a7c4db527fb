package valdalia.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The Class Helpers.
 */
public class Helpers {
	
	/**
	 * Cut off string chooses a good place inside the string so that is ends with a whole word.
	 * @param str The string that you want to cut off
	 * @param len The length you want to cut to
	 * @return The cut off string
	 */
	public static String cutOffString(String str, int len)
	{
		// Appends "..." when the string is cut.
		return cutOffString(str, len, "...");
	}
	
	/**
	 * Cut off string chooses a good place inside the string so that is ends with a whole word.
	 * @param str The string that you want to cut off
	 * @param len The length you want to cut to
	 * @param append The string you want to append if the string is not as the whole string
	 * @return The cut off string
	 */
	public static String cutOffString(String str, int len, String append)
	{
		// A null str throws. Strings no longer than len come back unchanged, without the suffix.
		if(str.length() > len)
		{
			// The search runs backwards from index len, so a space at len itself counts. "hello
			// world" with len 5 gives "hello...". The appended suffix is not counted in len.
			int cut = str.lastIndexOf(' ', len);
			// no space to cut at: cut at the given length
			if(cut < 0)
				cut = Math.max(len, 0);
			return str.substring(0, cut) + append;
		}
		else
		{
			return str; 
		}
	}
	/**
	 * Checks whether the given string is not null and has a length other than 0.
	 *
	 * @param StringToTest the string to test
	 * @return True, if is set
	 */
	public static boolean isSet(String StringToTest)
	{
		return ((StringToTest != null) && (StringToTest.length()!= 0));
	}
	
	/**
	 * Input stream as string.
	 *
	 * @param stream the stream
	 * @return the string
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static String inputStreamAsString(InputStream stream) throws IOException {  
	    // Decodes with the platform default charset.
	    BufferedReader br = new BufferedReader(new InputStreamReader(stream));  
	    StringBuilder sb = new StringBuilder();  
	    String line;  
	    try {
	      while ((line = br.readLine()) != null) {  
	        // Every line gets "\n", so CRLF becomes LF and a trailing newline is added even when the
	        // input had none.
	        sb.append(line+"\n");  
	      }  
	    } finally {
	      br.close();  
	    }
	    return sb.toString();  
	}
	
	/**
	 * Sets the text on view. Supports TextView and EditText.
	 *
	 * @param view the view
	 * @param text the text
	 * @param args the args
	 */
	public static void setTextOnView(View view, String text, Object... args)
	{
		if(view == null)
			return;
		
		if(text == null)
			text = "";
		
		if(view instanceof TextView)
		{
			TextView t = (TextView)view;
			// text is a format string, so a literal % must be written "%%" or String.format
			// throws.
			t.setText(String.format(text, args));
		}
		else if(view instanceof EditText)
		{
			EditText e = (EditText)view;
			e.setText(String.format(text, args));
		}
	}
	
	/**
	 * Sets the text on view.
	 *
	 * @param v the v
	 * @param resourceId the resource id
	 * @param text the text
	 * @param args the args
	 */
	public static void setText(View v, int resourceId, String text, Object... args)
	{
		// findViewById may return null, which setTextOnView ignores.
		View view = v.findViewById(resourceId);
		setTextOnView(view, text, args);
	}
	
	/**
	 * Sets the text on a view
	 *
	 * @param v the parent view
	 * @param resourceId the resource id
	 * @param stringId the id of the string to set
	 * @param args the arguments for the string
	 */
	public static void setText(View v, int resourceId, int stringId, Object... args)
	{
		View view = v.findViewById(resourceId);
		// The string resource is passed as the format string, so it must not contain a literal %
		// unless it is written "%%".
		setTextOnView(view, v.getContext().getString(stringId), args);
	}
	
	/**
	 * Checks if the email is valid
	 *
	 * @param email the email
	 * @return true, if successful
	 */
	public static boolean isEmailValid(String email)
	{		
		return (Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE).matcher(email).matches() && email.length() > 0);
	}

	/**
	 * Toast a message to screen (a message must be toasted on a UI thread).
	 *
	 * @param whatToShow the what to show
	 * @param act the act
	 */
	public static void showMessage (String whatToShow, Activity act)
	{
		// Posting to the UI thread lets background threads call this. The toast may appear after
		// this method returns.
		act.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	Toast.makeText(act.getApplicationContext(), whatToShow, Toast.LENGTH_LONG).show();
		    }
		});
		
		
	}
	
	/**
	 * Show a short message to the user
	 *
	 * @param whatToShow the what to show
	 * @param act the act
	 */
	public static void showShortMessage (String whatToShow, Activity act)
	{
		act.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	Toast.makeText(act.getApplicationContext(), whatToShow, Toast.LENGTH_SHORT).show();
		    }
		});
		
		
	}
	
	
	/**
	 * Convert Density Independent Pixels to pixels
	 * @param context
	 * @param dips the value in dip
	 * @return pixels
	 */
	public static int convertDipToPixels(Context context, float dips) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// compute the px value you want
		return (int) (dips * displayMetrics.density + 0.5f);
	}
	
	/**
	 * Shows a alert dialog to the user (a dialog must be shown on a UI thread)
	 *
	 * @param title The title of the dialog
	 * @param message the dialogue message
	 * @param buttonCaption The caption of the neutral button
	 * @param activity to use
	 */
	public static void showAlertDialog (String title, String message, String buttonCaption, Activity activity)
	{
		// The listener does nothing, so the neutral button only dismisses the dialog.
		showAlertDialog(title, message, buttonCaption, activity, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Do nothing
			}
		});
	}
	
	/**
	 * Shows a alert dialog to the user (a dialog must be shown on a UI thread)
	 *
	 * @param titleId The title of the dialog
	 * @param messageId the dialogue message
	 * @param buttonCaptionId The caption of the neutral button
	 * @param activity to use
	 * @param clickListener the click listener to call
	 */
	public static void showAlertDialog (int titleId, int messageId, int buttonCaptionId, Activity activity, DialogInterface.OnClickListener clickListener)
	{
		showAlertDialog(activity.getString(titleId), activity.getString(messageId), activity.getString(buttonCaptionId), activity, clickListener);
	}
	
	/**
	 * Shows a alert dialog to the user (a dialog must be shown on a UI thread)
	 *
	 * @param title The title of the dialog
	 * @param msg the dialogue message
	 * @param btnCaption The caption of the neutral button
	 * @param clickListener the click listener to call
	 */
	public static void showAlertDialog (String title, String msg, String btnCaption, Activity act, DialogInterface.OnClickListener clickListener)
	{
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The builder and dialog are created inside the runnable so that all dialog work
				// happens on the UI thread.
				AlertDialog dialog = new AlertDialog.Builder(act).create();
				
				dialog.setTitle(title);
				dialog.setMessage(msg);
				dialog.setButton(AlertDialog.BUTTON_NEUTRAL, btnCaption, clickListener);
				
				try
				{
					// show() throws if the activity's window is no longer valid, for example after
					// the activity has finished.
					dialog.show();
				}
				catch(Exception e)
				{
					// fall back to a toast if the dialog cannot be shown
					showMessage(msg, act);
				}
				
			}
		});
	}
	
	/**
	 * Hides the keyboard
	 * @param activity The current activity to be used to access the window
	 */ 
	public static void hideKeyboard(Activity activity)
	{
		// With no focused view there is no window token, so there is nothing to hide.
		if(activity == null || activity.getCurrentFocus() == null )
			return;
		
		View focusedView =  activity.getCurrentFocus();
		
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
	}
	
	/**
	 * Converts the class name to a string that can be used as an identifier in the back end
	 *
	 * @param classToUse the class to use
	 * @return the identifier from class
	 */
	public static String getIdentifierFromClass(Class<?> classToUse)
	{
		// Splits before every uppercase letter except the first character. "UserAccountParser"
		// becomes user_account_parser and "URLLoader" becomes u_r_l_loader.
		String[] parts = classToUse.getSimpleName().split("(?<=.)(?=\\p{Lu})");
		StringBuilder output = new StringBuilder();
		for(String str : parts)
		{
			output.append(str.toLowerCase()).append('_');
		}
		// Removes the trailing underscore. An anonymous class has an empty simple name and yields
		// "".
		output.setLength(output.length() - 1);
		
		return output.toString();
	}
	
	
	/**
	 * Displays PDF in an Intent
	 *
	 * @param activity the activity to use (needed to post intent)
	 * @param url the url of the file to view
	 */
	public static void showWebPDF(Activity activity, String url)
	{
		String currentLang = Locale.getDefault().getLanguage();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The language code is appended straight to url, so url must end where the code belongs. A
		// url ending in "_" with a German locale ends in "_de".
		intent.setDataAndType(Uri.parse(url + currentLang), "application/pdf");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		try {
		    activity.startActivity(intent);
		} catch(ActivityNotFoundException e) {
		    // This toast is not posted to the UI thread, unlike showMessage, so callers must
		    // already be on it.
		    Toast.makeText(activity.getApplicationContext(), "No Application available to view PDF", Toast.LENGTH_SHORT).show();
		}
	}
}
