package com.vmware.cis.cli.exception;

/**
 * Thrown when a property value (file, keystore, name) cannot be used.
 */
public class InvalidPropertyException extends Exception
{
    public InvalidPropertyException(String msg)
    {
        super(msg);
    }

    /**
     * Keeps the underlying failure as the cause so CliUtil.findCause can reach it.
     */
    public InvalidPropertyException(String msg, Throwable e)
    {
        super(msg, e);
    }
}
