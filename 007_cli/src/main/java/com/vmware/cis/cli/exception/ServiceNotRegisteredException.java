package com.vmware.cis.cli.exception;

/**
 * Thrown when a service the cli needs is not registered in the CM.
 */
public class ServiceNotRegisteredException extends Exception
{
    public ServiceNotRegisteredException(String msg)
    {
        super(msg);
    }

    /**
     * Keeps the underlying failure as the cause so CliUtil.findCause can reach it.
     */
    public ServiceNotRegisteredException(String msg, Throwable e)
    {
        super(msg, e);
    }
}
