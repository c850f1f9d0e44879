/*
 * Stand-in for the outside logging library: writes warnings to standard error.
 */
package gov.nasa.gsfc.util;

public class MessageLogger
    {
    private static final MessageLogger sInstance = new MessageLogger();

    public static MessageLogger getInstance()
        {
        return sInstance;
        }

    public void writeWarning(Object source, String message)
        {
        System.err.println("Warning from " + source.getClass().getName() + ": " + message);
        }
    }
