/*
 * Runs the singleton's blocking init() on its own thread, so startup can continue meanwhile.
 */
package com.vmware.cis.mbcs.main;

/**
 * Thread for Main initialization
 */
class MainInitThread extends Thread {
    public MainInitThread() {}

    @Override
    public void run() {
        Main mbcs = Main.getInstance();
        mbcs.init();
    }
}
