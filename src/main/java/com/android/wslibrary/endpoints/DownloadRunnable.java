/*
 * Runs a PostRequestManager's execute on a background-priority thread, then posts a completion
 * Message to that task's Handler with what 0 and obj "fileDownload".
 */
package com.android.wslibrary.endpoints;

import android.util.Log;

public class DownloadRunnable implements Runnable
{
    // Task whose handler receives the result
    private final PostRequestManager task;

    public DownloadRunnable(PostRequestManager downloadHandlers)
    {
        this.task = downloadHandlers;
    }

    private void sendMessage(String url, Integer code, String json, String error)
    {
        // The code argument becomes Message.what and url becomes Message.obj.
        task.getHandler().obtainMessage(code, url).sendToTarget();
    }

    @Override
    public void run()
    {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            try
            {
                // An interrupt during execute is only logged; Thread.interrupted also clears the
                // flag, and the completion message is still sent.
                task.execute();
                /*
                 * Stop if the thread was interrupted.
                 */
                if (Thread.interrupted())
                {
                    throw new InterruptedException();
                }
            }
            catch (InterruptedException e)
            {
                Log.e("WonderPublishDownloadRunnable", "run", e);
            }

        /*
         * Notifies the Handler that the task has finished
         */
        sendMessage("fileDownload",0, null,null);
    }
}
