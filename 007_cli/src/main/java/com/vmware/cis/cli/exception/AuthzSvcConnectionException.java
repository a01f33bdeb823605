package com.vmware.cis.cli.exception;

/**
 * Thrown when a connection to authz service fails.
 */
public class AuthzSvcConnectionException extends Exception
{
    public AuthzSvcConnectionException(String msg)
    {
        super(msg);
    }

    /**
     * Keeps the underlying failure as the cause so CliUtil.findCause can reach it.
     */
    public AuthzSvcConnectionException(String msg, Throwable e)
    {
        super(msg, e);
    }
}
