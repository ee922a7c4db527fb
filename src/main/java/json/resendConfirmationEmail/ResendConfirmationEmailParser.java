/*
 * Parses JSON into a ResendConfirmationEmail object, which carries only an ErrorCode, from a
 * string, a stream or a file, and serializes it back to a string or file. A read stores its result
 * only after Gson returns, so the old object survives a failed read. Errors are printed and turned
 * into a false or null return rather than thrown.
 */
package json.resendConfirmationEmail;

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

public class ResendConfirmationEmailParser implements IDDataParser {
	/**
	 * Written by the three read methods and the setter, read by ToJsonString and WriteToFile.
	 */
	private ResendConfirmationEmail ResendConfirmationEmail;
	
	public ResendConfirmationEmail getResendConfirmationEmail() {
		return ResendConfirmationEmail;
	}
	
	public void setResendConfirmationEmail(ResendConfirmationEmail value) {
		ResendConfirmationEmail = value;
	}
	
	
	@Override
	public boolean Parse(String data) {
		try
        {
			// An ErrorCode missing from the JSON stays 0, the int default, because that class
			// gives the field no other starting value.
			ResendConfirmationEmail = new Gson().fromJson(data, ResendConfirmationEmail.class);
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
            ResendConfirmationEmail = new Gson().fromJson(reader, ResendConfirmationEmail.class);
            // The caller's stream is closed here after parsing, so it cannot be read again.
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
			// Returns false quietly when the path does not exist; other errors while opening are
			// printed.
			if (!file.exists()) return false;
			
			FileReader fr = new FileReader(filePath);
			try
			{
				JsonReader reader = new JsonReader(fr);
			
				ResendConfirmationEmail = new Gson().fromJson(reader, ResendConfirmationEmail.class);
			}
			finally
			{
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
            return new Gson().toJson(ResendConfirmationEmail);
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
            // FileWriter creates the file or empties an existing one before writing begins.
            JsonWriter writer = new JsonWriter(new FileWriter(filePath));
            try
            {
                new Gson().toJson(ResendConfirmationEmail, json.resendConfirmationEmail.ResendConfirmationEmail.class, writer);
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
