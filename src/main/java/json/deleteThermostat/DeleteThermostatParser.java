/*
 * Converts between JSON text and a DeleteThermostat object held in a single field. Each read path
 * replaces that field on success, and ToJsonString and WriteToFile serialize whatever it currently
 * holds. Reads come from a string, a stream or a file, and errors are printed and turned into a
 * false or null result. Because the assignment happens only after Gson returns, a failed read
 * keeps the earlier object.
 */
package json.deleteThermostat;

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

public class DeleteThermostatParser implements IDDataParser {
	
	private DeleteThermostat DeleteThermostat;
	
	public  DeleteThermostat getDeleteThermostat(){ return DeleteThermostat; }
	public  void setDeleteThermostat(DeleteThermostat Value){ DeleteThermostat = Value; }
	
	public boolean Parse(String input)
	{
		try
		{
			Gson gson = new Gson();
			// Gson returns null for null or empty input, so this stores null and still reports
			// true.
			DeleteThermostat = gson.fromJson(input, DeleteThermostat.class);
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
			DeleteThermostat = gson.fromJson(jsonReader, DeleteThermostat.class);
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
			
			// A missing file returns false before any reader is opened, leaving the held object
			// unchanged.
			if (file.exists()==false)
			{
				return false;
			}
			
			FileReader reader = new FileReader(fileName);
			try
			{
				JsonReader jsonReader = new JsonReader(reader);
				Gson gson = new Gson();
				DeleteThermostat = gson.fromJson(jsonReader, DeleteThermostat.class);
			}
			finally
			{
				// Runs whether or not Gson throws, so the file handle is released before the catch
				// prints the error.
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
			return gson.toJson(DeleteThermostat);
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Only IOException and JsonIOException are caught, and FileWriter replaces existing content.
	 */
	public  boolean WriteToFile(String fileName)
	{
		try
		{
			JsonWriter writer = new JsonWriter(new FileWriter(fileName));
			try
			{
				Gson gson = new Gson();
				gson.toJson(DeleteThermostat, DeleteThermostat.class, writer);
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
