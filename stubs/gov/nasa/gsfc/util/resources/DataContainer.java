/*
 * Stand-in for the outside resources library: the key/value settings of a properties-format
 * resource file.
 */
package gov.nasa.gsfc.util.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DataContainer
    {
    private final Properties fData = new Properties();

    public DataContainer(InputStream in) throws IOException
        {
        fData.load(in);
        }

    /**
     * Returns the value of the key, or null when it is missing.
     */
    public String getDataValue(String key)
        {
        return fData.getProperty(key);
        }

    /**
     * @throws IllegalArgumentException when the key is missing
     * @throws NumberFormatException when the value is not a number
     */
    public double getDataValueAsDouble(String key)
        {
        String value = getDataValue(key);
        if (value == null)
            {
            throw new IllegalArgumentException("No value for " + key);
            }
        return Double.parseDouble(value);
        }
    }
