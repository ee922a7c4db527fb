package valdalia.datafetch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The parameters, headers and timeouts of a request. Each request type names the parameters it accepts in
 * fillValidParams.
 */
public abstract class IDRequestParams
{
	/**
	 * Filled by fillValidParams: every accepted parameter name, true where the request needs it.
	 */
	protected HashMap<String, Boolean> validParams;

	private final LinkedHashMap<String, IDParam> params = new LinkedHashMap<String, IDParam>();
	private final ArrayList<IDParam> headers = new ArrayList<IDParam>();
	private int connectionTimeout = 30 * 1000;
	private int socketTimeout = 30 * 1000;

	/**
	 * Fills validParams with the names this request accepts; the keys must match the names given to addParam.
	 */
	public abstract void fillValidParams();

	public void addParam(String name, Object value, IDParam.IDParamType type, IDParam.IDParamRequestType requestType)
	{
		params.put(name, new IDParam(name, value, type, requestType));
	}

	/**
	 * Returns the value of the named parameter, or null if there is none.
	 */
	public Object getParam(String name)
	{
		IDParam param = params.get(name);
		return param == null ? null : param.getValue();
	}

	/**
	 * Changes the value of a parameter added before.
	 */
	public void setParam(String name, Object value)
	{
		params.get(name).setValue(value);
	}

	public Collection<IDParam> getParams()
	{
		return params.values();
	}

	/**
	 * The headers sent with the request. The list is live: callers add and remove headers on it.
	 */
	public ArrayList<IDParam> getHeaders()
	{
		return headers;
	}

	public int getConnectionTimeout()
	{
		return connectionTimeout;
	}

	/**
	 * Milliseconds to wait for the connection to the server.
	 */
	public void setConnectionTimeout(int connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}

	public int getSocketTimeout()
	{
		return socketTimeout;
	}

	/**
	 * Milliseconds to wait for the server's answer once connected.
	 */
	public void setSocketTimeout(int socketTimeout)
	{
		this.socketTimeout = socketTimeout;
	}
}
