package com.mellario.json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Ordered list of values. The constructors pass each element through JsonObject.wrap, but put
 * stores its argument exactly as given.
 */
public class JsonArray {
	
	/**
     * The arrayList where the JsonArray's properties are kept.
     */
    private ArrayList values;
    
    public JsonArray() {
        this.values = new ArrayList();
    }
	
	/**
     * Construct a JSONArray from an array
     * @throws JsonException If not an array.
     */
    public JsonArray(Object array) throws JsonException {
        this();
        // A null argument fails at getClass() before this check, so it never reaches the
        // JsonException branch.
        if (array.getClass().isArray()) {
            int length = Array.getLength(array);
            for (int i = 0; i < length; i += 1) {
            	this.put(JsonObject.wrap(Array.get(array, i)));
            }
        } else {
        	 throw new JsonException(
               "JSONArray initial value should be a string or collection or array.");
        }
    }

    /**
     * Construct a JSONArray from a Collection.
     * @param collection     A Collection.
     */
    public JsonArray(Collection collection) {
        this();
        // A null collection gives an empty array instead of an error.
        if (collection!=null) {
            Iterator iter = collection.iterator();
            while (iter.hasNext()) {
                this.values.add(JsonObject.wrap(iter.next()));
            }
        }
    }
    
    /**
     * Get the number of elements in the JSONArray, included nulls.
     *
     * @return The length (or size).
     */
    public int length() {
    	return values.size();
    }
	
	public JsonArray put(Object value) {
        values.add(value);
        return this;
    }
	
    /**
     * The separator goes only between elements, so [1,2] with "," gives "1,2" and an empty array
     * gives "".
     */
    public String join(String separator) throws JsonException {
        int len = length();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < len; i += 1) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(JsonObject.valueToString(values.get(i)));
        }
        return sb.toString();
    }
    
    
    /**
     * Make a JSONArray-like string.
     *
     * @return a printable, displayable, transmittable
     *  representation of the array, or null if it could not be built.
     */
	@Override
	public String toString() {
		// Any exception from join is swallowed, so toString returns null instead of throwing.
		String result =null;
		try{
			result = new StringBuilder(String.valueOf('[')).append(join(",")).append(']') .toString();
		}catch(Exception e){
			
		}
        return result;
    }

}
