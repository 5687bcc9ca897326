package com.ibm.tivoli.maximo.dbmanage;

import java.text.MessageFormat;

import psdi.util.MXApplicationException;

/**
 * A message of the database tools: its group and key name the MAXMESSAGES entry, and the default
 * text (formatted with the parameters) is what is shown when no message table is at hand.
 */
public class MXExceptionWithDefault extends MXApplicationException
{
    private final String defaultMessage;

    public MXExceptionWithDefault(String group, String key, String defaultMessage)
    {
        this(group, key, defaultMessage, null);
    }

    public MXExceptionWithDefault(String group, String key, String defaultMessage, Object[] params)
    {
        super(group, key, params);
        this.defaultMessage = defaultMessage;
    }

    public String getMessage()
    {
        Object[] params = getParameters();
        // For example, a default of "Table {0} not found" with parameter ASSET gives "Table ASSET
        // not found". Without parameters the text is returned as is, braces included. With
        // parameters, single quotes in the default are MessageFormat quotes and must be doubled to
        // show.
        return params == null ? defaultMessage : MessageFormat.format(defaultMessage, params);
    }

    public String toString()
    {
        return getMessage();
    }
}
