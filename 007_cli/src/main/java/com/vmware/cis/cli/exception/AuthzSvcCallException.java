package com.vmware.cis.cli.exception;

/**
 * Thrown when a call to the authz service fails
 */
public class AuthzSvcCallException extends Exception
{
    /**
     * Keeps authz service call failures apart from connection failures, which have their own type.
     */
    public AuthzSvcCallException(String msg)
    {
        super(msg);
    }

    /**
     * Keeps the underlying failure as the cause so CliUtil.findCause can reach it.
     */
    public AuthzSvcCallException(String msg, Throwable e)
    {
        super(msg, e);
    }
}
