/*
 * Copies a download entry and replaces its infohash with the SHA-1 of the original infohash joined
 * with the filename, keeping the original value in fInfoHash.
 */
package com.obrilor.video.entity;

import com.obrilor.video.util.FSDigest;

public class FSBaseEntityDownloadVideoDecortor extends FSBaseEntity.Download
{
    // 原始 infohash
    private String fInfoHash;

    public FSBaseEntityDownloadVideoDecortor()
    {
    }

    public FSBaseEntityDownloadVideoDecortor(FSBaseEntity.Download download)
    {
        try
        {
            this.setCode(download.code);
            // Filename has to be set before setInfohash, because the override hashes with
            // getFilename(); reversing the order would hash with the previous value, and a null
            // filename joins as the text "null".
            this.setFilename(download.filename);
            this.setFilesize(download.getFilesize());
            this.setFsp(download.getFsp());
            this.setHttp(download.getHttp());
            this.setInfohash(download.getInfohash());
            this.setName(download.getName());
        }
        catch (Exception e)
        {
            // A failure is printed and swallowed, so fields set before it stay and later ones stay
            // unset.
            e.printStackTrace();
        }
    }

    @Override
    public void setInfohash(String infohash)
    {
        // infohash与文件名拼接后使用sha1处理，原值另存
        this.infohash = FSDigest.sha1(infohash + this.getFilename());
        this.fInfoHash = infohash;
    }

    public String getfInfoHash()
    {
        return fInfoHash;
    }
}
