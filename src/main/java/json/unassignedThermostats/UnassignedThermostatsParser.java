/*
 * Reads and writes an UnassignedThermostats object as JSON with Gson, from a string, a stream or a
 * file, and keeps the result in one field. Each successful Parse or ReadFromFile call replaces
 * that field, and ToJsonString and WriteToFile serialize whatever it then holds, so a read must
 * come before a write for the output to carry data. Errors that are caught are printed and
 * reported as false or null rather than thrown.
 */
package json.unassignedThermostats;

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

public class UnassignedThermostatsParser implements IDDataParser{

	private UnassignedThermostats UnassignedThermostats;

	public UnassignedThermostats getUnassignedThermostats (){
		return UnassignedThermostats;
	}
	
	public void setUnassignedThermostats (UnassignedThermostats stats){
		UnassignedThermostats = stats;
	}
	
	@Override
	public boolean Parse(String json) {
		
		try {
			Gson gson = new Gson();
			// A fresh Gson is built per call, and the JSON keys must match the field names of
			// UnassignedThermostats exactly, including case.
			this.UnassignedThermostats = gson.fromJson(json, UnassignedThermostats.class);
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
			this.UnassignedThermostats = gson.fromJson(jsonReader, UnassignedThermostats.class);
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
			// A missing file returns false without changing the held object or printing anything.
			if(!f.exists())
			{
				return false;
			}
			
			FileReader reader  = new FileReader(path);
			try {
				JsonReader jsonReader = new JsonReader(reader);
				Gson gson = new Gson();
				this.UnassignedThermostats = gson.fromJson(jsonReader, UnassignedThermostats.class);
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
			return gson.toJson(this.UnassignedThermostats);
		} catch (Exception e) {
			e.printStackTrace();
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
				gson.toJson(this.UnassignedThermostats, UnassignedThermostats.class, jsonWriter);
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
