/*
 * A Volley StringRequest that sends form fields; Volley reads them through getParams when it
 * builds the body of a POST or PUT, encoding them as a URL-encoded form.
 */
package com.melsatia.qyzs.android.offical;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A string request whose POST body is the form fields collected by setParams.
 */
public class StringFormRequest extends StringRequest {
    /**
     * Fields must be set before Volley builds the body; setting a key twice keeps the last value.
     */
    private final Map<String, String> params = new HashMap<>();

    public StringFormRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void setParams(String key, String value) {
        this.params.put(key, value);
    }

    @Override
    protected Map<String, String> getParams() {
        return this.params;
    }
}
