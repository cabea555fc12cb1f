/*
 * Holds a name, an integer code and parallel key and value arrays, set once by the package-private
 * constructor; the array getters return the stored arrays rather than copies.
 */
package com.android.wslibrary.endpoints;

public final class ApiResult {

    private final String[] keys;
    private final String[] values;
    private final String name;
    private final Integer code;

    ApiResult(int code, String name, String[] keys, String[] values) {
        super();
        this.name = name;
        this.keys = keys;
        this.values = values;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String[] getValues() {
        return values;
    }

    public String[] getKeys() {
        return keys;
    }
}
