/*
 * A LinkedHashMap of strings, so iteration keeps insertion order.
 */
package com.calbedor.dealers.entity;

import java.util.LinkedHashMap;

public class StringHashMap extends LinkedHashMap<String, String>{
	private static final long serialVersionUID = 1L;
}
