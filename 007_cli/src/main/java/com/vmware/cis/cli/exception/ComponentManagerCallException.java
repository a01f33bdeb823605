package com.vmware.cis.cli.exception;

/**
 * Thrown when a call to CM fails
 */
public class ComponentManagerCallException extends Exception
{
    public ComponentManagerCallException(String msg)
    {
        super(msg);
    }

    /**
     * Keeps the underlying failure as the cause so CliUtil.findCause can reach it.
     */
    public ComponentManagerCallException(String msg, Throwable e)
    {
        super(msg, e);
    }
}
