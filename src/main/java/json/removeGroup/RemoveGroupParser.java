/*
 * Converts between JSON and a RemoveGroup object held in one field. It reads from a string, an
 * input stream or a file, and writes to a string or a file. Each read assigns the field only after
 * Gson returns, so a failed read leaves the earlier object in place. Failures are printed as stack
 * traces and reported by returning false, or null from ToJsonString, instead of being thrown.
 */
package json.removeGroup;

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

public class RemoveGroupParser implements IDDataParser {
	/**
	 * Set by the Parse methods and ReadFromFile and read by both writers; null until one of them
	 * succeeds or the setter is called.
	 */
	private RemoveGroup RemoveGroup;
	
	public RemoveGroup getRemoveGroup() {
		return RemoveGroup;
	}
	
	public void setRemoveGroup(RemoveGroup value) {
		RemoveGroup = value;
	}
	
	
	@Override
	public boolean Parse(String data) {
		try
        {
			// Gson returns null for null input, so this still reports true with a null object.
			RemoveGroup = new Gson().fromJson(data, RemoveGroup.class);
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
            RemoveGroup = new Gson().fromJson(reader, RemoveGroup.class);
            // Closes the caller's stream once parsing succeeds, so the caller cannot read it
            // again.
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
			// A missing file returns false without printing a stack trace.
			if (!file.exists()) return false;
			
			FileReader fr = new FileReader(filePath);
			try
			{
				JsonReader reader = new JsonReader(fr);
			
				RemoveGroup = new Gson().fromJson(reader, RemoveGroup.class);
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
            // A null object becomes the text null, not a null reference.
            return new Gson().toJson(RemoveGroup);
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
            JsonWriter writer = new JsonWriter(new FileWriter(filePath));
            try
            {
                new Gson().toJson(RemoveGroup, json.removeGroup.RemoveGroup.class, writer);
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
