/*
 * Holds a command's outcome either as a numeric code with key/value parameters or as a raw string,
 * and setCode and setParam each clear the other form. CommandTask uses toString as a URL and
 * getParamBytes as the bytes written to a socket.
 */
package com.zenlavik.command;

import java.util.HashMap;

public class CommandResult {

    public int errorCode;
    public Object[] params;
    public String param;
    public boolean logEnabled = true;

    public CommandResult(int errorCode, Object... params) {
        setCode(errorCode, params);
    }

    /**
     * Shares the params array instead of copying it, and logEnabled keeps its default of true.
     */
    public CommandResult(CommandResult src) {
        this.errorCode = src.errorCode;
        this.params = src.params;
        this.param = src.param;
    }

    public CommandResult(String result) {
        setParam(result);
    }

    /**
     * Reads params as alternating key and value, e.g. code 0 with ("name", "a", "size", 3) gives
     * {errorCode=0, name=a, size=3}; each key must be a non-null String, and a pair keyed
     * "errorCode" overwrites the code.
     */
    public static HashMap<String, Object> buildParamMap(int code, Object... params) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("errorCode", code);

        if (params != null) {
            Object key = null;
            Object value;

            if (params.length % 2 != 0) {
                throw new IllegalArgumentException("Odd number of arguments");
            }

            for (int ii = 0; ii < params.length; ++ii) {
                value = params[ii];

                switch (ii % 2) {
                    case 0:
                        if (value != null) {
                            key = value;
                        } else {
                            throw new IllegalArgumentException("Null key value");
                        }
                        break;

                    case 1:
                        result.put((String) key, value);
                        break;
                }
            }
        }

        return result;
    }

    public void setCode(int code, Object... params) {
        this.errorCode = code;
        this.params = params;
        this.param = null;
    }

    public void setParam(String param) {
        this.errorCode = 0;
        this.params = null;
        this.param = param;
    }

    /**
     * Encodes with the platform default charset; with no param the result is an empty array, so a
     * socket write sends zero bytes.
     */
    public byte[] getParamBytes() {
        return param != null ? param.getBytes() : new byte[0];
    }

    public void setNoResponse() {
        this.errorCode = -6;
        this.param = null;
    }

    public HashMap<String, Object> toMap() {
        HashMap<String, Object> result = buildParamMap(errorCode, params);

        // The raw string is added only when there are no params, and an existing "param" entry
        // from the pairs is left as it is.
        if (params == null) {
            if (param != null) {
                result.put("param", param);
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return (param != null ? param : toMap().toString());
    }
}
