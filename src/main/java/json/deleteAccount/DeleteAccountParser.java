/*
 * Turns JSON into a DeleteAccount object and back, keeping the latest result in one field that
 * every read method overwrites and both write methods serialize. Input comes from a string, a
 * stream or a file, and output goes to a string or a file; each method builds its own Gson
 * instance. Most failures are printed and reported through the return value rather than thrown. A
 * failed read leaves the previously held object in place.
 */
package json.deleteAccount;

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

@SuppressWarnings("all")
public class DeleteAccountParser implements IDDataParser{
	
	/**
	 * Shares its name with the type; DeleteAccount.class below still names the class, because a
	 * class literal accepts only a type.
	 */
	private DeleteAccount DeleteAccount;
	
	public  DeleteAccount getDeleteAccount(){ return DeleteAccount; }
	public  void setDeleteAccount(DeleteAccount Value){ DeleteAccount = Value; }
	
	public boolean Parse(String input)
	{
		try
		{
			Gson gson = new Gson();
			DeleteAccount = gson.fromJson(input, DeleteAccount.class);
			return true;
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	public  boolean Parse(java.io.InputStream input)
	{
		try
		{
			InputStreamReader reader = new InputStreamReader(input);
			JsonReader jsonReader = new JsonReader(reader);
			Gson gson = new Gson();
			DeleteAccount = gson.fromJson(jsonReader, DeleteAccount.class);
			// Closes the caller's stream once parsing succeeds, so the stream cannot be read again
			// afterwards.
			input.close();
		}

		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public boolean ReadFromFile(String fileName)
	{
		try
		{
			File file = new File(fileName);
			
			if (file.exists()==false)
			{
				return false;
			}
			
			FileReader reader = new FileReader(fileName);
			try
			{
				JsonReader jsonReader = new JsonReader(reader);
				Gson gson = new Gson();
				DeleteAccount = gson.fromJson(jsonReader, DeleteAccount.class);
			}
			finally
			{
				reader.close(); 				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public String ToJsonString()
	{
		try
		{
			Gson gson = new Gson();
			return gson.toJson(DeleteAccount);
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	public  boolean WriteToFile(String fileName)
	{
		try
		{
			JsonWriter writer = new JsonWriter(new FileWriter(fileName));
			try
			{
				Gson gson = new Gson();
				gson.toJson(DeleteAccount, DeleteAccount.class, writer);
			}
			finally
			{
				writer.close();
			}
		}
		
		catch(IOException | JsonIOException ex)
		{
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
}
