package valdalia.datafetch;

import java.util.Map;

/**
 * Checks request parameters before a request is sent.
 */
public class IDHelper
{
	/**
	 * Checks the parameters against the names the request accepts: every required name must be given, no other
	 * name may be, and a GET or DELETE request carries no body parameters.
	 *
	 * @param params The parameters of the request
	 * @param mode The method the request is sent with
	 * @return True if the request may be sent
	 */
	public static boolean validateRequestParams(IDRequestParams params, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode mode)
	{
		if (params == null)
			return false;
		params.fillValidParams();
		if (params.validParams == null)
			return false;
		for (Map.Entry<String, Boolean> valid : params.validParams.entrySet())
			if (valid.getValue() && !containsParam(params, valid.getKey()))
				return false;
		boolean noBody = mode == IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET || mode == IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.DELETE;
		for (IDParam param : params.getParams())
		{
			if (!params.validParams.containsKey(param.getName()))
				return false;
			if (noBody && param.getRequestType() == IDParam.IDParamRequestType.POST)
				return false;
		}
		return true;
	}

	private static boolean containsParam(IDRequestParams params, String name)
	{
		for (IDParam param : params.getParams())
			if (param.getName().equals(name))
				return true;
		return false;
	}

	/**
	 * Returns the parser that reads the answer stream of a request.
	 */
	public static IDDataParser getCustomStreamParser(IDDataParser parser)
	{
		return parser;
	}
}
