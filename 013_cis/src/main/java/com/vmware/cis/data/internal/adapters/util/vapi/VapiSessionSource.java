package com.vmware.cis.data.internal.adapters.util.vapi;

import java.util.concurrent.Future;

/**
 * This class is responsible for acquiring and releasing sessions with the VAPI
 * provider.
 */
public interface VapiSessionSource
{
   /**
    * Completes with a new session id; pass it to deleteSession to release it.
    */
   Future<char[]> createSession();

   void deleteSession(char[] sessionId);
}
