package com.vmware.cis.services.cm.service.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Collects futures so a caller can wait until every one of them has finished.
 */
public class FutureResult {

    private List<Future> _futureList = new ArrayList<Future>();
    
    /**
     * Wait for completion of all futures.
     * 
     * @throws Exception when any one task threw the exception.
     */
    public void get() throws Exception {
        // Waits in insertion order. The first failing get throws, and the remaining futures are
        // not awaited.
        for (Future f: _futureList) f.get();
    }
    
    public void addFutures(Future[] futures) {
        for(Future f: futures) _futureList.add(f);
    }
}
