package com.vmware.cis.cli.exception;

/**
 * Thrown when a token cannot be acquired from SSO.
 */
public class TokenAcquisitionException extends Exception
{
    /**
     * Keeps the underlying failure as the cause so CliUtil.findCause can reach it.
     */
    public TokenAcquisitionException(String msg, Throwable e)
    {
        super(msg, e);
    }
}
