/*
 * Singleton that runs Runnables on a fixed pool of three threads, taking them from a queue in FIFO
 * or LIFO order. execute appends a task and posts a message to a Handler that lives on a dedicated
 * looper thread. Each message makes that thread pull one task via nextTask and submit it to the
 * pool. readySignal makes the first execute wait until the looper thread has built the handler.
 */
package com.xyz.mobads.sdk.executor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class TaskExecutor {
    private QueueOrder queueOrder;
    private LinkedList<Runnable> queue;
    private ExecutorService threadPool;
    private Handler handler;
    private Thread looperThread;
    private volatile Semaphore poolPermits;
    /**
     * Starts with zero permits; the looper thread releases one once the handler exists.
     */
    private volatile Semaphore readySignal;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    private static volatile TaskExecutor instance;

    private TaskExecutor() {
        queueOrder = QueueOrder.FIFO;
        readySignal = new Semaphore(0);
        init(3, queueOrder);
    }

    private void init(int maxPoolSize, QueueOrder order) {
        looperThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // One message is sent per queued task, so nextTask finds at least one
                        // entry. This acquire pairs with the release made in execute.
                        threadPool.execute(nextTask());
                        try {
                            poolPermits.acquire();
                        } catch (InterruptedException exception) {/*ignore*/}
                    }
                };
                readySignal.release();
                Looper.loop();
            }
        };
        looperThread.start();
        threadPool = Executors.newFixedThreadPool(maxPoolSize);
        poolPermits = new Semaphore(maxPoolSize);
        queue = new LinkedList<Runnable>();
        // A null order falls back to LIFO; the constructor passes FIFO.
        queueOrder = order == null ? QueueOrder.LIFO : order;
    }

    public synchronized void execute(Runnable runnable) {
        try {
            // wait until the looper thread has created the handler
            if (handler == null) {
                readySignal.acquire();
            }
        } catch (InterruptedException e) {/*ignore*/}

        queue.add(runnable);
        poolPermits.release();
        handler.sendEmptyMessage(272);
    }

    /**
     * Locks the same instance as execute, so additions to and removals from the queue never
     * interleave.
     */
    private synchronized Runnable nextTask() {
        if (queueOrder == QueueOrder.FIFO) {
            return queue.removeFirst();
        }
        else if (queueOrder == QueueOrder.LIFO) {
            return queue.removeLast();
        }
        return null;
    }

    public enum QueueOrder {
        FIFO, LIFO
    }


}
