package valdalia.datafetch;

/**
 * One parameter of a request: its name, value, how the value is written and where it travels.
 */
public class IDParam
{
	/**
	 * How the value is written into a request body.
	 */
	public enum IDParamType
	{
		STRING, INT, BOOL, JSON
	}

	/**
	 * Where the parameter travels: in the URL, in the body or as a header.
	 */
	public enum IDParamRequestType
	{
		GET, POST, HEADER
	}

	private final String name;
	private Object value;
	private final IDParamType type;
	private final IDParamRequestType requestType;

	public IDParam(String name, Object value, IDParamType type, IDParamRequestType requestType)
	{
		this.name = name;
		this.value = value;
		this.type = type;
		this.requestType = requestType;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public IDParamType getType()
	{
		return type;
	}

	public IDParamRequestType getRequestType()
	{
		return requestType;
	}
}
