/*
 * Loads an energy-usage response into a single EnergyUsageGet field from a string, a stream or a
 * file, and writes that field back out as JSON text or a file. Gson builds the whole nested tree
 * in one call, from EnergyUsageGet down through each EnergyUsage list to its Usage entries, using
 * the field names of those classes as JSON keys. Read methods replace the field only on success,
 * so callers should check the boolean before calling getEnergyUsageGet. Errors are printed and
 * surface as false or null.
 */
package json.energyUsageGet;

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
public class EnergyUsageGetParser implements IDDataParser{

    /**
     * Named like its type; EnergyUsageGet.class in the methods still denotes the class, since a
     * class literal takes only a type name.
     */
    private EnergyUsageGet EnergyUsageGet;

    public  EnergyUsageGet getEnergyUsageGet(){ return EnergyUsageGet; }

    public  void setEnergyUsageGet(EnergyUsageGet Value){ EnergyUsageGet = Value; }

    public boolean Parse(String input)
    {
        try
        {
            Gson gson = new Gson();
            EnergyUsageGet = gson.fromJson(input, EnergyUsageGet.class);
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
            EnergyUsageGet = gson.fromJson(jsonReader, EnergyUsageGet.class);
            // Reached only when fromJson returns normally, so the caller's stream is closed after
            // a successful parse.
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
                EnergyUsageGet = gson.fromJson(jsonReader, EnergyUsageGet.class);
            }
            finally
            {
                // Closes the reader even when fromJson throws; the exception then reaches the
                // catch and yields false.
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
            return gson.toJson(EnergyUsageGet);
        }

        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Only IOException and JsonIOException are caught; FileWriter overwrites the file.
     */
    public  boolean WriteToFile(String fileName)
    {
        try
        {
            JsonWriter writer = new JsonWriter(new FileWriter(fileName));
            try
            {
                Gson gson = new Gson();
                gson.toJson(EnergyUsageGet, EnergyUsageGet.class, writer);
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
