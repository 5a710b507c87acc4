package com.obrilor.video.mobile.manage;

import com.obrilor.video.mobile.p2p.FSP2P;

/**
 * One call into the P2P engine, run in order on the CmdService thread.
 */
public abstract class Cmd
{
    private int type;

    public Cmd(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    public abstract void run(FSP2P downloader);
}
