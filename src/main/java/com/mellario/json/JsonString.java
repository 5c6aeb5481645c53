package com.mellario.json;

/**
 * Implemented by types that produce their own JSON text.
 */
public interface JsonString {

    /**
     * The <code>toJsonString</code> method allows a class to produce its own JSON
     * serialization.
     *
     * @return The JSON text.
     */
    public String toJsonString();
	
}
