/*
 * Copies a play entry and stores the SHA-1 of its infohash plus filename as the infohash, with the
 * original infohash kept in fInfoHash.
 */
package com.obrilor.video.entity;

import com.obrilor.video.util.FSDigest;

public class FSBaseEntityPlayVideoDecortor extends FSBaseEntity.Play
{
    // 原始 infohash
    private String fInfoHash;

    public FSBaseEntityPlayVideoDecortor()
    {
    }

    public FSBaseEntityPlayVideoDecortor(FSBaseEntity.Play play)
    {
        try
        {
            this.setCode(play.code);
            // Set before the infohash because the override hashes with the current filename; if
            // the order were swapped, the hash would use the old or null filename.
            this.setFilename(play.filename);
            this.setFilesize(play.getFilesize());
            this.setFsp(play.getFsp());
            this.setHttp(play.getHttp());
            this.setInfohash(play.getInfohash());
            this.setName(play.getName());
        }
        catch (Exception e)
        {
            // Errors are only printed, leaving a partly copied object.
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
