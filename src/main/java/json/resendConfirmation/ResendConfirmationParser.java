/*
 * Reads a ResendConfirmation object from a JSON string, stream or file into one field and writes
 * that field back out as JSON text or to a file. The field changes only when Gson finishes without
 * throwing. Every method catches its own errors, prints the stack trace and signals failure
 * through its return value, so callers must check for false or null.
 */
package json.resendConfirmation;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import valdalia.datafetch.IDDataParser;

public class ResendConfirmationParser implements IDDataParser {
	/**
	 * Shared by all read and write methods; null until a read succeeds or the setter supplies an
	 * object.
	 */
	private ResendConfirmation ResendConfirmation;
	
	public ResendConfirmation getResendConfirmation() {
		return ResendConfirmation;
	}
	
	public void setResendConfirmation(ResendConfirmation value) {
		ResendConfirmation = value;
	}
	
	
	@Override
	public boolean Parse(String data) {
		try
        {
			// Malformed JSON throws JsonSyntaxException, which is caught below, and the field then
			// keeps its previous value.
			ResendConfirmation = new Gson().fromJson(data, ResendConfirmation.class);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
	}
	
	@Override
	public boolean Parse(InputStream data) {
		try
		{
	        InputStreamReader streamReader = new InputStreamReader(data);
            JsonReader reader = new JsonReader(streamReader);
            ResendConfirmation = new Gson().fromJson(reader, ResendConfirmation.class);
            // The caller's stream is closed here after a successful parse, so it cannot be reused.
            data.close();
	        return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
	        return false;
		}
	}
	
	@Override
	public boolean ReadFromFile(String filePath)
	{
		try
		{
			File file = new File(filePath);
			if (!file.exists()) return false;
			
			FileReader fr = new FileReader(filePath);
			try
			{
				JsonReader reader = new JsonReader(fr);
			
				ResendConfirmation = new Gson().fromJson(reader, ResendConfirmation.class);
			}
			finally
			{
				// Closing in finally releases the file even when Gson throws; the outer catch then
				// returns false.
				fr.close();
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	public String ToJsonString()
    {
        try
        {
            return new Gson().toJson(ResendConfirmation);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
	
	@Override
	public boolean WriteToFile(String filePath)
	{
		try
        {
            // Errors from opening or closing the file are caught. Gson wraps failures during
            // writing in the unchecked JsonIOException, which is caught too.
            JsonWriter writer = new JsonWriter(new FileWriter(filePath));
            try
            {
                // The fully qualified class names the type without confusion, since the field
                // shares its simple name.
                new Gson().toJson(ResendConfirmation, json.resendConfirmation.ResendConfirmation.class, writer);
            }
            finally
            {
                writer.close();
            }
            return true;
        }
        catch (IOException | JsonIOException e)
        {
            e.printStackTrace();
            return false;
        }
	}
}
