// Stand-in for android_extend's loop thread (a third-party library):
// runs setup(), then loop() over and over until shutdown(), then over().
package com.guo.android_extend.java;

public abstract class AbsLoop extends Thread {

    private volatile boolean mRunning = true;

    @Override
    public void run() {
        setup();
        while (mRunning) {
            loop();
        }
        over();
    }

    public abstract void setup();

    public abstract void loop();

    public abstract void over();

    /**
     * Ends the loop after the current loop() call and, when called from another thread, waits
     * until over() has run.
     */
    public void shutdown() {
        mRunning = false;
        if (Thread.currentThread() != this) {
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
