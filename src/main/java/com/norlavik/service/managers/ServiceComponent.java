package com.norlavik.service.managers;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the service's managers: a working directory and a handler on the component's own
 * thread.
 */
public class ServiceComponent {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected Handler handler;

    private HandlerThread thread;

    private File root;

    public void init(File root) {
        this.root = root;
        thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * The named directory below the root, created if missing.
     */
    public File getSubdirectory(String name) {
        File dir = new File(root, name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            logger.warn("could not create " + dir);
        }
        return dir;
    }

    public void destroy() {
        if (thread != null) {
            thread.quit();
            thread = null;
        }
    }
}
