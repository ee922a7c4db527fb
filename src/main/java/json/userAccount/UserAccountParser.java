/*
 * Reads and writes a UserAccount as JSON with Gson, from a string, a stream or a file, and stores
 * the result in one field that later serialization reads back. Parse and ReadFromFile replace that
 * field on success; on failure they print the error and return false. ToJsonString and WriteToFile
 * emit every non-transient field, Password included.
 */
package json.userAccount;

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

public class UserAccountParser implements IDDataParser{

	private UserAccount UserAccount;

	public UserAccount getUserAccount (){
		return UserAccount;
	}
	
	public void setUserAccount (UserAccount acc){
		UserAccount = acc;
	}
	
	@Override
	public boolean Parse(String json) {
		
		try {
			Gson gson = new Gson();
			this.UserAccount = gson.fromJson(json, UserAccount.class);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	
		return true;
	}
	
	@Override
	public boolean Parse(InputStream stream) {
		
		try {
			InputStreamReader reader  = new InputStreamReader(stream);
			JsonReader jsonReader = new JsonReader(reader);
			Gson gson = new Gson();
			this.UserAccount = gson.fromJson(jsonReader, UserAccount.class);
			// Closes the caller's stream once parsing ends, so the caller cannot reuse it
			// afterwards.
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	
		return true;
	}

	@Override
	public boolean ReadFromFile(String path) {
		
		try {
			
			File f = new File(path);
			// Returns false for a missing path before any reader is opened, leaving the held
			// account unchanged.
			if(!f.exists())
			{
				return false;
			}
			
			FileReader reader  = new FileReader(path);
			try {
				JsonReader jsonReader = new JsonReader(reader);
				Gson gson = new Gson();
				this.UserAccount = gson.fromJson(jsonReader, UserAccount.class);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	
		return true;
	}

	public String ToJsonString()
	{
		try 
		{
			Gson gson = new Gson();
			return gson.toJson(this.UserAccount);
		} catch (Exception e) {
			e.printStackTrace();
			// A null return marks a serialization error, which sets it apart from any JSON text.
			return null;
		}
	}
	@Override
	public boolean WriteToFile(String path) {
		
		try 
		{
			
			JsonWriter jsonWriter = new JsonWriter(new FileWriter(path));
			try
			{
				Gson gson = new Gson();
				gson.toJson(this.UserAccount, UserAccount.class, jsonWriter);
			} finally {
				jsonWriter.close();
			}
		} catch (IOException | JsonIOException e) {
			e.printStackTrace();
			return false;
		}
	
		return true;
	}
	
}
