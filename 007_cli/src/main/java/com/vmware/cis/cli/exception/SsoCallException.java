package com.vmware.cis.cli.exception;

/**
 * Thrown when a call to SSO fails
 */
public class SsoCallException extends Exception
{
    public SsoCallException(String msg)
    {
        super(msg);
    }

    /**
     * Keeps the underlying failure as the cause so CliUtil.findCause can reach it.
     */
    public SsoCallException(String msg, Throwable e)
    {
        super(msg, e);
    }
}
