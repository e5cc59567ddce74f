// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.smarthttp;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Request parameters: a query string for GET, a JSON object body for POST (lists as arrays). */
public class SmartParams {
	private final Map<String, Object> m_params = new LinkedHashMap<String, Object>();

	public void put(String key, Object value) {
		m_params.put(key, value);
	}

	String toQuery() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : m_params.entrySet()) {
				String value = e.getValue() == null ? "" : String.valueOf(e.getValue());
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	String toJson() {
		return new Gson().toJson(m_params);
	}
}
