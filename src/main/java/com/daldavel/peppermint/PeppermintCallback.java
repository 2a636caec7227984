/*
 * A single abstract method, so a Java lambda can be passed wherever Peppermint asks for a
 * callback.
 */
package com.daldavel.peppermint;

import org.json.JSONObject;

/**
 * Answer of a Peppermint request: the hub's JSON, with "type" naming the request and
 * "error_code" 0 on success.
 */
public interface PeppermintCallback {
	void run(JSONObject jObj);
}
