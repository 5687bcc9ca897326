package ilog.views.gantt.servlet;

import ilog.views.util.IlvResourceUtil;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * This class provides an API to easily extract typed values from an HTTP
 * request.
 */
public abstract class IlvServletParameters
{
    /**
     * Names that are missing here are looked up in this parent, forming a chain.
     */
    private IlvServletParameters parentParameters;
    private String characterEncoding;
    
    public IlvServletParameters()
    {
    }
    
    public IlvServletParameters(IlvServletParameters parentParameters)
    {
        this.parentParameters = parentParameters;
    }
    
    protected abstract Hashtable getParameterTable();
    
    public IlvServletParameters getParentParameters()
    {
        return parentParameters;
    }

    /**
     * The encoding is only stored once it has been checked; an unknown name throws and keeps the
     * previous value.
     */
    public void setCharacterEncoding(String characterEncoding)
        throws UnsupportedEncodingException
    {
        // Checks if encoding is correct, or throws UnsupportedEncodingException
        "".getBytes(characterEncoding);
        this.characterEncoding = characterEncoding;
    }

    /**
     * Returns an element of type <i>String</i> from the request or config.
     * In case there is no parameter with the provided name or if when the
     * parameter value is empty (""),
     * an exception is thrown.
     * <p>
     * Note that if a character encoding is set through the setCharacterEncoding 
     * method, this method will reencode the returned String.
     * @param name
     * @return The string
     * @exception IlvParameterException Thrown when the parameter is not found
     * or is empty.
     */
    public String getString(String name) throws IlvParameterException {
        String value = (String)getParameterTable().get(name);
        if (value == null && parentParameters != null) {
            try {
                // Any failure in the parent, including an empty value there, is treated as not
                // found.
                value = parentParameters.getString(name);
            } catch (Exception e) {
            }
        }
        if (value == null) {
            String errPattern =
                IlvResourceUtil.getCurrentLocaleString(IlvServletParameters.class,
                                                   "paramNotFound");
            throw new IlvParameterException(MessageFormat.format(errPattern, (Object[])new String[]{ name }));
        }
        // An empty value here is an error and is never passed on to the parent lookup.
        if ((value).length() == 0) {
            String errPattern =
                IlvResourceUtil.getCurrentLocaleString(IlvServletParameters.class,
                                                   "paramEmpty");
            throw new IlvParameterException(errPattern);
        }
        if (characterEncoding == null) {
            return value;  // default is 8859_1
        } else {
            try {
                // Undoes an ISO-8859-1 decoding: the raw bytes are taken back and decoded again
                // with the configured encoding. For example, "Ã©" becomes "é" under UTF-8.
                return new String(value.getBytes("8859_1"), characterEncoding);
            } catch (UnsupportedEncodingException e) {
                // Cannot happen
                return value;
            }
        }
    }
    
    /**
     * Returns a string value from his name.
     * In case there is no parameter with the given name or if when the
     * parameter value is an empty string, the defaultValue is returned.
     * @param name Parameter name
     * @param defaultValue The default value
     * @return A string
     */
    public String getString(String name, String defaultValue)
    {
        // Every failure gives the default, so a missing value and an empty one cannot be told
        // apart.
        try {
            return getString(name);
        } catch (Exception e) {
            return defaultValue;
        }
    }


    /**
     * Returns a string value from his name, which must be one of the string
     * strings provided in parameter.
     * In case there is no parameter with the provided name or if when the
     * parameter value is an empty string, the defaultValue is returned.
     * In case the parameter was found but is not within the allowed value,
     * an exception is thrown.
     * @param name Parameter name
     * @param allowedValues The list of allowed values
     * @param defaultValue 
     * @return A string
     * @exception IlvParameterException Thrown when the value does not match the
     * permitted values
     */
    public String getString(String name, String[] allowedValues,
                                String defaultValue)
        throws IlvParameterException
    {
        // A missing or empty parameter becomes the default, which is then checked against the
        // allowed list like any other value. A null default always throws.
        String value;
        try {
            value = getString(name);
        } catch (Exception e) {
            value = defaultValue;
        }
        for (int i = 0; i < allowedValues.length; i++) {
            if (value != null && value.equals(allowedValues[i])) {
                return value;
            }
        }
        String _errorMsg =
            IlvResourceUtil.getCurrentLocaleString(IlvServletParameters.class,
                                               "parameterMustBe");
        StringBuffer errMsg = new StringBuffer(MessageFormat.format(_errorMsg, (Object[])new String[]{ name }));
        errMsg.append(" ");
        // The "one of" wording is added only when more than one value is allowed.
        if (allowedValues.length > 1) {
            errMsg.append(IlvResourceUtil
                          .getCurrentLocaleString(IlvServletParameters.class,
                                              "oneOf")).append(" ");
        }
        for (int i = 0; i < allowedValues.length; i++) {
            if (i > 0) {
                errMsg.append(", ");
            }
            errMsg.append(allowedValues[i]);
        }
        throw new IlvParameterException(errMsg.toString());
    }
    
    /**
     * Returns a String array from a delimited string.
     * This method will throw an IlvParameterException if the parameter is
     * missing
     * @param name The name of the parameter
     * @param delimiters 
     * @return The <i>String[]</i> with the index's names inside
     * @exception IlvParameterException Thrown when the parameter is not found
     */
    public String[] getStringArray(String name, String delimiters)
        throws IlvParameterException
    {
        return IlvParameterUtil.parseStringArray(getString(name), delimiters);
    }
    
    /**
     * Returns a String array from a delimited string.
     * This method will throw an IlvParameterException if the parameter is
     * missing
     * @param name The name of the parameter
     * @return The <i>String[]</i> with the index's names inside
     * @exception IlvParameterException Thrown when the parameter is not found
     */
    public String[] getStringArray(String name) throws IlvParameterException {
        return IlvParameterUtil.parseStringArray(getString(name));
    }
    
    /**
     * Returns a boolean value from his name.
     * In case there is no parameter with the provided name or if when the
     * parameter value is an empty string, an exception is thrown.
     * @param name Parameter name
     * @return A boolean
     * @exception IlvParameterException Thrown when the parameter is not found
     */
    public boolean getBoolean(String name) throws IlvParameterException, NumberFormatException
    {
        String value = getString(name);
        try {
            return IlvParameterUtil.parseBoolean(value);
        } catch (NumberFormatException e) {
            String _errorMsg =
                IlvResourceUtil.getCurrentLocaleString(IlvServletParameters.class,
                                                   "paramValue");
            throw new NumberFormatException(MessageFormat.format(_errorMsg, (Object[])new String[]{ name, e.getMessage() }));
        }
    }
    
    /**
     * Returns a boolean value from his name. In case there is no parameter with
     * the provided name or if a value is provided but cannot be converted into
     * a boolean, the default value is returned.
     * @param name
     * @param defaultValue
     * @return The boolean value
     */
    public boolean getBoolean(String name, boolean defaultValue)
    {
        try {
            return getBoolean(name);
        } catch (Exception e) {
            return defaultValue;
        }
    }
    
    /**
     * Returns a char value from his name.
     * In case there is no parameter with the provided name or if the
     * parameter value is an empty string, an exception is thrown.
     * <br>
     * Note that the first character
     * of the parameter value is returned.
     * @param name Parameter name
     * @return A char
     * @exception IlvParameterException Thrown when the parameter is not found
     * or is empty (null)
     */
    public char getChar(String name) throws IlvParameterException {
        String value = getString(name);
        // This check never fires, since getString already rejects empty values.
        if (value.length() == 0) {
            String errorPattern =
                IlvResourceUtil.getCurrentLocaleString(
                    IlvServletParameters.class, "emptyString");
            throw new IlvParameterException(name + " " + errorPattern);
        }
        return value.charAt(0);
    }

    /**
     * Returns a char value from his name.
     * In case there is no parameter with the provided name or if the
     * parameter value is an empty string, the default value is returned.
     * <br>
     * Note that the first character
     * of the parameter value is returned.
     * @param name Parameter name
     * @param defaultValue The default value
     * @return The char value
     */
    public char getChar(String name, char defaultValue) {
        try {
            return getChar(name);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns a double value from his name.
     * In case there is no parameter with the provided name or if when the
     * parameter value is an empty string, an exception is thrown.
     * @param name Parameter name
     * @return A double
     * @exception NumberFormatException
     * @exception IlvParameterException Thrown when the parameter is not found
     */
    public double getDouble(String name) throws IlvParameterException, NumberFormatException {
        // Accepts any text that Double's string constructor parses. Anything else throws
        // NumberFormatException.
        return new Double(getString(name)).doubleValue();
    }

    /**
     * Returns a double value from his name.
     * In case there is no parameter with the provided name or if when the
     * parameter value is an empty string, the default value is returned.
     * @param name Parameter name
     * @param defaultValue The default value
     * @return A double
     */
    public double getDouble(String name, double defaultValue)
    {
        try {
            return getDouble(name);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns a float value from his name.
     * In case there is no parameter with the provided name or if when the
     * parameter value is an empty string, an exception is thrown.
     * @param name Parameter name
     * @return A float
     * @exception NumberFormatException
     * @exception IlvParameterException Thrown when the parameter is not found
     */
    public float getFloat(String name) throws IlvParameterException, NumberFormatException
    {
        return new Float(getString(name)).floatValue();
    }

    /**
     * Returns a float value from its name.
     * In case there is no parameter with the provided name or if when the
     * parameter value is an empty string, the default value is returned.
     * @param name Parameter name
     * @param defaultValue The default value
     * @return A float
     */
    public float getFloat(String name, float defaultValue)
    {
        try {
            return getFloat(name);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns an int value from his name.
     * In case there is no parameter with the provided name or if when the
     * parameter value is an empty string, an exception is thrown.
     * @param name Parameter name
     * @return An integer
     * @exception NumberFormatException
     * @exception IlvParameterException Thrown when the parameter is not found
     */
    public int getInteger(String name) throws IlvParameterException, NumberFormatException
    {
        // Text outside the int range, or with a decimal point, throws NumberFormatException.
        return Integer.parseInt(getString(name));
    }

    /**
     * Returns an int value from his name.
     * In case there is no parameter with the provided name or if when the
     * parameter value is an empty string, default value is returned.
     * @param name Parameter name
     * @param defaultValue The default value
     * @return int
     */
    public int getInteger(String name, int defaultValue)
    {
        try {
            return getInteger(name);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns an long value from his name.
     * In case there is no parameter with the provided name or if when the
     * parameter value is an empty string, an exception is thrown.
     * @param name Parameter name
     * @exception NumberFormatException
     * @return A long
     * @exception IlvParameterException Thrown when the parameter is not found
     */
    public long getLong(String name) throws IlvParameterException, NumberFormatException
    {
        return Long.parseLong(getString(name));
    }

    /**
     * Returns a long value from his name.
     * In case there is no parameter with the provided name or if when the
     * parameter value is an empty string, default value is returned.
     * @param name Parameter name
     * @param defaultValue The default value
     * @return long
     */
    public long getLong(String name, long defaultValue)
    {
        try {
            return getLong(name);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns a Date from a string following the
     * requested format.
     * @param name Parameter name
     * @return Date A date
     * @exception NumberFormatException Thrown when the date's format is wrong
     * @exception IlvParameterException Thrown when the parameter is not found
     */
    public Date getDate(String name) throws IlvParameterException, NumberFormatException
    {
        // Failures from parseDate are thrown again with a message that names the parameter.
        String value = getString(name);
        try {
            return IlvParameterUtil.parseDate(value);
        } catch (NumberFormatException e) {
            String _errorMsg =
                IlvResourceUtil.getCurrentLocaleString(IlvServletParameters.class,
                                                   "paramValue");
            throw new NumberFormatException(MessageFormat.format(_errorMsg, (Object[])new String[]{ name, e.getMessage() }));
        }
    }

    /**
     * Returns a Date from a string following the
     * requested format or the given default date if no such parameter is found.
     * @param name Parameter name
     * @param defaultValue The default date
     */
    public Date getDate(String name, Date defaultValue)
    {
        try {
            return getDate(name);
        } catch (Exception e) {
            return defaultValue;
        }
    }

}
