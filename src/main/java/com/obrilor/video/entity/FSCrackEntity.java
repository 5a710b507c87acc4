/*
 * Holds the request parameters for one resolution. Two instances are equal when vid, os, site, uid
 * and url all match, with null equal only to null; k and extra are ignored. hashCode mixes the
 * same five fields, so equal objects hash alike and the class works as a map key. toString prints
 * every field except extra.
 */
package com.obrilor.video.entity;

import java.io.Serializable;

/**
 * 解析所需参数
 *
 */
public class FSCrackEntity implements Serializable
{
  private static final long serialVersionUID = -5627064243459317750L;
  /**
   * target url
   */
  private String url;
  private String os;
  /**
   * site id
   */
  private String site;
  /**
   * 目标key
   */
  private String vid;
  private String k;
  /**
   * app uid
   */
  private String uid;
  /**
   * 额外参数
   */
  private String extra;

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getUrl()
  {
    return url;
  }

  public void setOs(String os)
  {
    this.os = os;
  }

  public String getOs()
  {
    return this.os;
  }

  public void setSite(String site)
  {
    this.site = site;
  }

  public String getSite()
  {
    return site;
  }

  public void setVid(String vid)
  {
    this.vid = vid;
  }

  public String getVid()
  {
    return this.vid;
  }

  public void setK(String k)
  {
    this.k = k;
  }

  public String getK()
  {
    return k;
  }

  public void setUid(String uid)
  {
    this.uid = uid;
  }

  public String getUid()
  {
    return uid;
  }

  public void setExtra(String extra)
  {
    this.extra = extra;
  }

  public String getExtra()
  {
    return extra;
  }

  @Override
  public boolean equals(Object object)
  {
    // Any exception leaves result false: a ClassCastException for another type, or a
    // NullPointerException from rvalue.getVid() when the argument is null.
    boolean result = false;
    try
    {
      FSCrackEntity rvalue = (FSCrackEntity) object;
      // Null fields compare equal only to null fields.
      if (same(vid, rvalue.getVid()) && same(os, rvalue.getOs()) && same(site, rvalue.getSite()) && same(uid, rvalue.getUid()) && same(url, rvalue.getUrl()))
      {
        result = true;
      }
    }
    catch (Exception e)
    {
      result = false;
    }
    return result;
  }

  private static boolean same(String a, String b)
  {
    return a == null ? b == null : a.equals(b);
  }

  @Override
  public int hashCode()
  {
    int h = 17;
    // The field order here is part of the hash; changing it changes every hash value but keeps it
    // consistent with equals.
    for (String s : new String[] { vid, os, site, uid, url })
    {
      // Example: with only vid "a" set, h goes 17, then 31*17+97=624, then 19344, 599664, 18589584
      // and 576277104 as the four null fields each multiply by 31.
      h = 31 * h + (s == null ? 0 : s.hashCode());
    }
    return h;
  }

  @Override
  public String toString()
  {
    return String.format("FSCrackEntity->url:%s->os:%s->site:%s->vid:%s->uid:%s->k:%s", url, os, site, vid, uid, k);
  }
}
