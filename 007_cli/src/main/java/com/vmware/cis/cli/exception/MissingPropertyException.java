package com.vmware.cis.cli.exception;

/**
 * Thrown when a required property is missing.
 */
public class MissingPropertyException extends Exception
{
    public MissingPropertyException(String msg)
    {
        super(msg);
    }

    /**
     * Keeps the underlying failure as the cause so CliUtil.findCause can reach it.
     */
    public MissingPropertyException(String msg, Throwable e)
    {
        super(msg, e);
    }
}
