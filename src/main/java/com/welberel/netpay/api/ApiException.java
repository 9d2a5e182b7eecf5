/*
 * Carries an error level, code, language and message. formatMessage renders the level, code and
 * message, and toString returns the same text.
 */
package com.welberel.netpay.api;

public class ApiException extends Exception {

	public static final int ERRSYSTEM = 0;
    public static final int ERRCOMM = 1;
    public static final int ERRFORMAT = 2;
    public static final int ERRTRANSACTION = 4;
    public static final String NOMOREDATA = "000200";
    public int level;
    String errCode;
    String language;
    String errMsg;

    /**
     * Keeps only the wrapped exception's localized message; level stays 0 and errCode stays null.
     */
    public ApiException(Exception mue)
    {
        errMsg = mue.getLocalizedMessage();
    }

    public ApiException(int level, String errCode, String errMsg)
    {
        this.level = level;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public ApiException(String string)
    {
        errMsg = string;
    }

    public ApiException()
    {
    }

    /**
     * Prefixes the message with the location: location "init" and message "bad" give "init>>bad".
     */
    public ApiException(String errCode, String lang, String errMsg, String location)
    {
        this.errCode = errCode;
        language = lang;
        this.errMsg = location + ">>" + errMsg;
    }

    public String formatMessage()
    {
        return new StringBuilder().append("ApiException").append(" Level:[").append(level).append("]")
            .append(" code:[").append(errCode).append("]")
            .append(" msg:").append(errMsg).toString();
    }

    @Override
    public String toString()
    {
    	return formatMessage();
    }
}
