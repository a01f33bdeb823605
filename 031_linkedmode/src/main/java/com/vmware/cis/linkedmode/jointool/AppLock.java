package com.vmware.cis.linkedmode.jointool;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps jointool runs on one node apart by a lock on the file {@code <prefix>.lock} in
 * {@code java.io.tmpdir}. A run started by a user (or by a user's run on a peer) takes it alone;
 * runs of the stabilizing daemon share it, so the daemons of two nodes linking each other do not
 * lock each other out. A user's run waits for daemon runs to end; a daemon run never waits (it
 * comes back at the next poll).
 */
public class AppLock
{
    private static Log _log = LogFactory.getLog(AppLock.class);

    private static final long DAEMON_WAIT_MILLIS = 60 * 1000;
    private static final long RETRY_MILLIS = 500;

    private static FileChannel _channel;
    private static FileLock _lock;

    /**
     * @return whether this run now holds the lock
     */
    public static synchronized boolean setLock(String prefix, String operation, boolean isDaemon)
            throws IOException, InterruptedException
    {
        File file = new File(System.getProperty("java.io.tmpdir"), prefix + ".lock");
        _channel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.READ,
                StandardOpenOption.WRITE);
        long deadline = System.currentTimeMillis() + DAEMON_WAIT_MILLIS;
        while ((_lock = _channel.tryLock(0, Long.MAX_VALUE, isDaemon)) == null) {
            if (isDaemon || !heldByDaemonsOnly() || System.currentTimeMillis() > deadline) {
                _log.info(String.format("%s: another jointool holds %s", operation, file));
                releaseLock();
                return false;
            }
            Thread.sleep(RETRY_MILLIS);
        }
        _log.debug(String.format("%s holds %s (daemon: %b)", operation, file, isDaemon));
        return true;
    }

    public static synchronized void releaseLock()
    {
        try {
            if (_lock != null) {
                _lock.release();
            }
            if (_channel != null) {
                _channel.close();
            }
        } catch (IOException e) {
            _log.warn("releaseLock: " + e.getMessage());
        }
        _lock = null;
        _channel = null;
    }

    // Daemon runs hold the lock shared: a shared lock can then be had
    private static boolean heldByDaemonsOnly() throws IOException
    {
        FileLock probe = _channel.tryLock(0, Long.MAX_VALUE, true);
        if (probe == null) {
            return false;
        }
        probe.release();
        return true;
    }
}
