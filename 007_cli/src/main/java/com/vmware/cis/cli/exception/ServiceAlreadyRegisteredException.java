package com.vmware.cis.cli.exception;

/**
 * Thrown when the service is already registered in the CM.
 */
public class ServiceAlreadyRegisteredException extends Exception
{
    /**
     * Keeps the underlying failure as the cause so CliUtil.findCause can reach it.
     */
    public ServiceAlreadyRegisteredException(String msg, Throwable e)
    {
        super(msg, e);
    }
}
