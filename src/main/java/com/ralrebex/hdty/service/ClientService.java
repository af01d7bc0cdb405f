/*
 * Sends the clientVerify request: it builds a one-entry Parameter list, encodes it with
 * URLHelper.getParamsString and GETs it from URLHelper.HOST_ADMIN, returning the raw reply.
 */
package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class ClientService {
	private static ClientService instance = null;

	private ClientService() {
	}

	/**
	 * Lazily creates the one instance under the class lock; the instance keeps no state.
	 */
	public static synchronized ClientService getService() {
		if (instance == null) {
			instance = new ClientService();
		}
		return instance;
	}

	public String clientVerify(Context context) {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("clientVerify");
		params.add(pAction);

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		// Failures are logged and null is returned as the failure signal. On success
		// the raw response is printed.
		try {
			ret = client.httpGet(URLHelper.HOST_ADMIN, paramsString);
			Console.print("ret " + ret);
		} catch (Exception e) {
			Console.print("clientVerify failed: " + e);
		}
		return ret;
	}
}
