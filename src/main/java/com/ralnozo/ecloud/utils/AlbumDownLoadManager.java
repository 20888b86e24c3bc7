/*
 * Queues employees whose avatars need fetching and downloads them one at a time on a single
 * background thread. addDownload is the producer and DownloadThread the consumer; both lock on
 * queue, and notify wakes a consumer that is waiting on it. After each successful download the
 * employee's album timestamp is saved, the login info is updated when the employee is the current
 * user, and observers are signalled. stopDown ends the thread but leaves the queue intact, so a
 * later start carries on with what remains.
 */
package com.ralnozo.ecloud.utils;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.im.data.Contact;
import com.ralnozo.ecloud.model.Employee;
import com.ralnozo.ecloud.store.OrganizationDAO;

import java.util.Vector;

/**
 * 头像下载队列。addDownload 只排队；start 之后一个后台线程依次下载（组织架构同步完成后才 start），
 * 每下完一个就记下该用户的头像时间戳并通知 Contact.Contacts.CONTENT_URI_ALBUM 的观察者。
 */
public class AlbumDownLoadManager {
    private final ECloudApp app;
    private final int userid;
    /**
     * Its own monitor guards the compound steps, dedupe-then-add and check-empty-then-remove; the
     * consumer also waits on it while the queue is empty.
     */
    private final Vector<Employee> queue = new Vector<Employee>();
    private DownloadThread thread;

    public AlbumDownLoadManager(ECloudApp app, int userid) {
        this.app = app;
        this.userid = userid;
    }

    /**
     * 同一用户还在排队时以新的为准
     */
    public void addDownload(Employee employee) {
        synchronized (queue) {
            // Walks backwards so that removing index i does not shift entries that have not been
            // checked yet.
            for (int i = queue.size() - 1; i >= 0; i--) {
                if (queue.get(i).getUserid() == employee.getUserid()) {
                    queue.remove(i);
                }
            }
            queue.add(employee);
            queue.notify();
        }
    }

    /**
     * Synchronized so that two concurrent calls cannot both see no running thread and start two
     * consumers.
     */
    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        thread = new DownloadThread();
        thread.start();
    }

    public boolean isRunning() {
        return thread != null && thread.running;
    }

    /**
     * 停止后台线程，未下载的留在队列中（再次 start 时继续）
     */
    public void stopDown() {
        // stopDown clears the flag under the queue lock and wakes a waiting thread. A download
        // already in progress is not cut short by the flag; the loop exits at its next check of
        // running.
        if (thread != null) {
            thread.stopDown();
            thread.interrupt();
        }
    }

    private class DownloadThread extends Thread {
        /**
         * Volatile because stopDown and isRunning touch it from other threads. run also clears it
         * on exit, so isRunning turns false and start can create a fresh thread.
         */
        private volatile boolean running = true;

        @Override
        public void run() {
            AlbumDownLoad albumDownLoad = new AlbumDownLoad(app);
            while (running) {
                Employee employee;
                synchronized (queue) {
                    // Loops rather than waiting once, so a wakeup that finds the queue still empty
                    // goes back to waiting. An interrupt is treated as a stop.
                    while (running && queue.isEmpty()) {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            running = false;
                        }
                    }
                    if (!running) {
                        break;
                    }
                    employee = queue.remove(0);
                }
                // The download runs outside the lock, so addDownload is not blocked during network
                // work. A failed download is dropped, not requeued; only a new addDownload brings
                // that employee back.
                if (albumDownLoad.download(userid, employee.getUserid(), 1)) {
                    OrganizationDAO.getInstance().saveAlbumUpdateTime(employee.getUserid(), employee.getAlbumUpdateTime());
                    if (employee.getUserid() == userid) {
                        app.getLoginInfo().setalbumtime_self(employee.getAlbumUpdateTime());
                        OrganizationDAO.getInstance().saveLoginInfoTimestamp(app.getLoginInfo());
                    }
                    app.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI_ALBUM, null);
                }
            }
            // Makes isRunning report false after every exit path, including the break.
            running = false;
        }

        void stopDown() {
            synchronized (queue) {
                running = false;
                queue.notify();
            }
        }
    }
}
