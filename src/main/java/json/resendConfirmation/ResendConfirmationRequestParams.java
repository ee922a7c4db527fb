/*
 * Builds the request parameters for resending a confirmation: sesIdCreate goes as a GET parameter
 * and, in the two-argument form, SerialNumbers goes by POST tagged as JSON.
 */
package json.resendConfirmation;

import java.util.HashMap;

import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class ResendConfirmationRequestParams extends IDRequestParams {
	public ResendConfirmationRequestParams(String sesIdCreate) {
		addParam("sesIdCreate", sesIdCreate, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
	}
	
	public ResendConfirmationRequestParams(String sesIdCreate, String SerialNumbers) {
		addParam("sesIdCreate", sesIdCreate, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
		// SerialNumbers is tagged JSON but typed String, so the caller must supply the JSON text
		// ready-made.
		addParam("SerialNumbers", SerialNumbers, IDParam.IDParamType.JSON, IDParam.IDParamRequestType.POST);
	}
	
	/**
	 * These key strings must match addParam and fillValidParams exactly, including case.
	 */
	private String getSesIdCreate() {
		return (String)getParam("sesIdCreate");
	}
	
	private void setSesIdCreate(String value) {
		setParam("sesIdCreate", value);
	}
	
	private String getSerialNumbers() {
		return (String)getParam("SerialNumbers");
	}
	
	private void setSerialNumbers(String value) {
		setParam("SerialNumbers", value);
	}
	
	@Override
	public void fillValidParams() {
		// Rebuilt on each call, with sesIdCreate flagged true and SerialNumbers flagged false.
		validParams = new HashMap<String, Boolean>();
        validParams.put("sesIdCreate", true);
        validParams.put("SerialNumbers", false);
	}
}
