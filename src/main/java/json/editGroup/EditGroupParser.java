/*
 * Reads a group-edit response from a string, an input stream or a file into one EditGroup field,
 * and writes that field out as a JSON string or file. Every read overwrites the field only when
 * Gson returns normally, so after a false result the earlier value is still held. Errors are
 * printed to standard error and signalled by false, or by null from ToJsonString.
 */
package json.editGroup;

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

public class EditGroupParser implements IDDataParser {
	
	private EditGroup EditGroup;
	
	public EditGroup getEditGroup(){ return EditGroup; }
	public  void setEditGroup(EditGroup Value){ EditGroup = Value; }
	
	public boolean Parse(String input)
	{
		try
		{
			Gson gson = new Gson();
			EditGroup = gson.fromJson(input, EditGroup.class);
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
			// Decodes the stream's bytes with the platform default charset, since no charset is
			// passed.
			InputStreamReader reader = new InputStreamReader(input);
			JsonReader jsonReader = new JsonReader(reader);
			Gson gson = new Gson();
			EditGroup = gson.fromJson(jsonReader, EditGroup.class);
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
				EditGroup = gson.fromJson(jsonReader, EditGroup.class);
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
			// A null field serializes to the text null rather than returning null; null comes back
			// only when an exception is caught.
			return gson.toJson(EditGroup);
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
			// FileWriter creates or truncates the file before anything is written.
			JsonWriter writer = new JsonWriter(new FileWriter(fileName));
			try
			{
				Gson gson = new Gson();
				gson.toJson(EditGroup, EditGroup.class, writer);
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
