package valdalia.datafetch;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One request: it sends itself to the server and has its answer parsed.
 */
public class IDAsyncDataFetcherContent implements IDDataSource
{
	/**
	 * The HTTP method of a request.
	 */
	public enum AsyncDataFetcherRequestMode
	{
		GET, POST, PUT, DELETE
	}

	private final String url;
	private final IDRequestParams params;
	private final String name;
	private final AsyncDataFetcherRequestMode mode;
	private final IDDataParser parser;

	public IDAsyncDataFetcherContent(String url, IDRequestParams params, String name, AsyncDataFetcherRequestMode mode, IDDataParser parser)
	{
		this.url = url;
		this.params = params;
		this.name = name;
		this.mode = mode;
		this.parser = parser;
	}

	@Override
	public String getUrl()
	{
		return url;
	}

	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * Sends the request and lets the parser read the answer. Blocks, so it runs off the main thread.
	 *
	 * @return True if the server answered with a 2xx status and the parser read the answer
	 */
	public boolean fetch()
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(mode.name());
			connection.setConnectTimeout(params.getConnectionTimeout());
			connection.setReadTimeout(params.getSocketTimeout());
			for (IDParam header : params.getHeaders())
				connection.setRequestProperty(header.getName(), String.valueOf(header.getValue()));
			if (mode == AsyncDataFetcherRequestMode.POST || mode == AsyncDataFetcherRequestMode.PUT)
			{
				byte[] body = body().getBytes(StandardCharsets.UTF_8);
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int responseCode = connection.getResponseCode();
			if (responseCode / 100 != 2)
			{
				Log.w(name, "HTTP " + responseCode);
				return false;
			}
			return parser.Parse(connection.getInputStream());
		}
		catch (IOException | RuntimeException e)
		{
			Log.w(name, e.toString());
			return false;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * The body of a POST or PUT request: one JSON object of the POST parameters. STRING values are written as
	 * strings, INT as numbers, BOOL as booleans and JSON values are embedded as they are.
	 */
	public String body()
	{
		JsonObject json = new JsonObject();
		for (IDParam param : params.getParams())
		{
			if (param.getRequestType() != IDParam.IDParamRequestType.POST)
				continue;
			Object value = param.getValue();
			switch (param.getType())
			{
				case STRING:
					json.addProperty(param.getName(), value == null ? null : String.valueOf(value));
					break;
				case INT:
					json.addProperty(param.getName(), (Number) value);
					break;
				case BOOL:
					json.addProperty(param.getName(), (Boolean) value);
					break;
				case JSON:
					json.add(param.getName(), JsonParser.parseString(String.valueOf(value)));
					break;
			}
		}
		return json.toString();
	}
}
