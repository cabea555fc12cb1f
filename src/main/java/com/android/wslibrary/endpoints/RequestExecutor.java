package com.android.wslibrary.endpoints;

import android.os.Handler;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton fixed pool of 8 threads feeding an unbounded queue, so extra tasks wait rather than
 * being rejected.
 */
public class RequestExecutor
{
    /**
     * CPU_COUNT is not used to size the pool.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;

    private static RequestExecutor instance = null;
    private final BlockingQueue<Runnable> workQueue;
    private final ThreadPoolExecutor executor;
    private final Queue<PostRequestManager> taskPool;
    // Sets the amount of time an idle thread will wait for a task before terminating
    private static final int KEEP_ALIVE_TIME = 1;
    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    private RequestExecutor()
    {
        taskPool = new LinkedBlockingQueue<>();
        workQueue = new LinkedBlockingQueue<>();
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,KEEP_ALIVE_TIME, KEEP_ALIVE_UNIT, workQueue);
    }

    /**
     * Not synchronized; concurrent first calls may each build their own pool.
     */
    public static RequestExecutor getInstance()
    {
        if (instance == null)
            instance = new RequestExecutor();
        return instance;
    }

    /**
     * Reuses a pooled task when one is available, otherwise creates a new one, then queues its
     * runnable at once.
     */
    private PostRequestManager obtainTask(Handler handler, Integer type, String url, String file)
    {
        PostRequestManager mTask = instance.taskPool.poll();

        // If the queue was empty, create a new task.
        if (null == mTask) {
            mTask = new PostRequestManager(type, url, file);
        }
        // Otherwise, reuse the pooled task with the new arguments.
        else {
            mTask.tryStart(type, url, file);
        }
        // Saves the Handler used to report the result
        mTask.setHandler(handler);
        instance.executor.execute(mTask.getResponse());
        // Returns the task to the caller
        return mTask;
    }
    /**
     * The token is passed on in the file argument with a fixed type of 1.
     */
    public PostRequestManager submit(Handler handler, String url, String token)
    {
        return obtainTask(handler, 1, url, token);
    }
}
