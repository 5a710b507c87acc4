/*
 * Keeps a single background thread that takes Cmds from a queue and runs each against FSP2P. When
 * the queue stays empty for CHECK_INTERVAL, the thread asks the engine for task state with
 * p2pGetTaskSimpleInfo. postCmd may be called from any thread, and init must come before any
 * command runs.
 */
package com.obrilor.video.mobile.manage;

import android.content.Context;

import com.obrilor.video.mobile.p2p.FSP2P;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the commands for the P2P engine one after another on a thread of its own, and asks the
 * engine for the state of its tasks once a second. The engine answers through
 * CallBackManager (NativeCallback), which calls onCheckUpdateReturn; a new request goes out only
 * after the answer, or after CHECK_TIMEOUT if none came.
 */
public class CmdService
{
    private static final String TAG = "CmdService";
    private static final long CHECK_INTERVAL = 1000;
    private static final long CHECK_TIMEOUT = 5000;

    private static CmdService mInstance;

    private final LinkedBlockingQueue<Cmd> mCmds = new LinkedBlockingQueue<Cmd>();
    private Thread mThread;
    private volatile boolean mRunning;
    private volatile boolean mWaitCheckReturn;
    private volatile long mLastCheckTime;
    private volatile long mCheckSentTime;

    public static synchronized CmdService getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CmdService();
        }
        return mInstance;
    }

    public synchronized void init(Context context)
    {
        // A second init while the thread lives does nothing.
        if (mThread != null)
        {
            return;
        }
        mRunning = true;
        mWaitCheckReturn = false;
        // Zero makes the first wait negative, so the first state request goes out at once when no
        // command is queued.
        mLastCheckTime = 0;
        mThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                loop();
            }
        }, "p2p-cmd");
        // As a daemon, this thread does not keep the process alive.
        mThread.setDaemon(true);
        mThread.start();
    }

    public void postCmd(Cmd cmd)
    {
        if (cmd != null)
        {
            mCmds.offer(cmd);
        }
    }

    /** The engine answered the last task state request. */
    public void onCheckUpdateReturn()
    {
        mWaitCheckReturn = false;
    }

    public synchronized void destroy()
    {
        mRunning = false;
        if (mThread != null)
        {
            // The interrupt wakes a blocked poll, and the loop leaves through the
            // InterruptedException branch.
            mThread.interrupt();
            mThread = null;
        }
        mCmds.clear();
    }

    private void loop()
    {
        while (mRunning)
        {
            Cmd cmd = null;
            try
            {
                // Time left until the next state request. For example, with the last check at
                // 10000 and now 10400, the wait is 600 ms; a Cmd arriving sooner is taken at once.
                long wait = mLastCheckTime + CHECK_INTERVAL - System.currentTimeMillis();
                cmd = wait > 0 ? mCmds.poll(wait, TimeUnit.MILLISECONDS) : mCmds.poll();
            }
            catch (InterruptedException e)
            {
                break;
            }
            if (cmd != null)
            {
                try
                {
                    cmd.run(FSP2P.getInstance());
                }
                catch (Exception e)
                {
                    TransferConstants.debug_log(TAG, "cmd " + cmd.getType() + " failed: " + e);
                }
                // Commands arriving back to back keep running and push the state request back.
                continue;
            }
            long now = System.currentTimeMillis();
            if (mWaitCheckReturn && now - mCheckSentTime < CHECK_TIMEOUT)
            {
                // Still awaiting an answer: moving the last check half an interval back makes the
                // loop look again in 500 ms, until the 5000 ms timeout lets a new request out.
                mLastCheckTime = now - CHECK_INTERVAL / 2;
                continue;
            }
            mLastCheckTime = now;
            // Without a ready service only mLastCheckTime moves, so the next try comes a full
            // interval later.
            if (FSP2P.getInstance().isServiceOk())
            {
                mWaitCheckReturn = true;
                mCheckSentTime = now;
                FSP2P.getInstance().p2pGetTaskSimpleInfo();
            }
        }
    }
}
