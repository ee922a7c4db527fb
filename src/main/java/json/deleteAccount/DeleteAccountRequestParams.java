package json.deleteAccount;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

@SuppressWarnings("all")
public class DeleteAccountRequestParams extends IDRequestParams{
	
	public DeleteAccountRequestParams(String sesIdCreate)
	{
		// Sent as a GET string. The key must match the one in fillValidParams and getParam exactly.
		addParam("sesIdCreate", sesIdCreate, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
	}
	
	private String getSesIdCreate(){ return (String)getParam("sesIdCreate"); }
	private void setSesIdCreate(String value){ setParam("sesIdCreate", value); }

	@Override
	public void fillValidParams() {
		validParams = new HashMap<String, Boolean>();
		validParams.put("sesIdCreate", true);
	}
}
