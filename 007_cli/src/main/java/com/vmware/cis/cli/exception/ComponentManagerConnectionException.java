/*
 * Checked exception for a failed connection to the CM, with a message and an optional cause.
 */
package com.vmware.cis.cli.exception;

/**
 * Thrown when a CM connection fails
 */
public class ComponentManagerConnectionException extends Exception
{
    public ComponentManagerConnectionException(String msg)
    {
        super(msg);
    }

    public ComponentManagerConnectionException(String msg, Throwable e)
    {
        super(msg, e);
    }
}
