package valdalia.datafetch;

import java.io.InputStream;

/**
 * Reads the answer of a request into its model and writes the model to a file.
 */
public interface IDDataParser
{
	boolean Parse(String data);

	boolean Parse(InputStream data);

	boolean ReadFromFile(String fileName);

	boolean WriteToFile(String fileName);
}
