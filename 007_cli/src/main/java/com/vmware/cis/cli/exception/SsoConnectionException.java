package com.vmware.cis.cli.exception;

/**
 * Thrown when a connection to SSO fails.
 */
public class SsoConnectionException extends Exception
{
    /**
     * Keeps the underlying failure as the cause so CliUtil.findCause can reach it.
     */
    public SsoConnectionException(String msg, Throwable e)
    {
        super(msg, e);
    }
}
