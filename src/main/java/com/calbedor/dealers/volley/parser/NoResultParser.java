/*
 * Success yields a Response whose result is null.
 */
package com.calbedor.dealers.volley.parser;

public class NoResultParser extends JsonParser<Object>{

	@Override
	protected Object parseResult(int returncode, String resultJson) throws Exception {
		return null;
	}

}
