/*
 * Holds one resolution result: a return code and message, url, vid, site, type, start and end as
 * strings, an optional Seg of address lists per quality level, and a format list. Seg groups
 * AggregateUrlListEntity.Address lists under fluent, high, super and normal. Both classes
 * implement Serializable, which AggregateInfo's serialization-based clone requires of the objects
 * it holds.
 */
package com.obrilor.video.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class FSCrackResultEntity implements Serializable
{

  private static final long serialVersionUID = -8531341942490042231L;
  private String url;
  private String end;
  private String vid;
  private String retmsg;
  private String start;
  private String type;
  private String site;
  private String retcode;
  private Seg seg;
  /**
   * 单码率
   */
  private List<String> format;

  /**
   * The accessors are named RetMsg and RetCode while the fields are retmsg and retcode, so
   * property names derived from the accessors are retMsg and retCode.
   */
  public void setRetMsg(String retmsg)
  {
    this.retmsg = retmsg;
  }

  public String getRetMsg()
  {
    return this.retmsg;
  }

  public void setRetCode(String retcode)
  {
    this.retcode = retcode;
  }

  public String getRetCode()
  {
    return this.retcode;
  }

  public void setEnd(String end)
  {
    this.end = end;
  }

  public String getEnd()
  {
    return end;
  }

  public void setVid(String vid)
  {
    this.vid = vid;
  }

  public String getVid()
  {
    return vid;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getUrl()
  {
    return url;
  }

  public void setStart(String start)
  {
    this.start = start;
  }

  public String getStart()
  {
    return start;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public String getType()
  {
    return type;
  }

  public void setSite(String site)
  {
    this.site = site;
  }

  public String getSite()
  {
    return site;
  }

  public void setSeg(Seg seg)
  {
    this.seg = seg;
  }

  public Seg getSeg()
  {
    return seg;
  }

  /**
   * Stored by reference without a copy; null until set.
   */
  public void setFormat(List<String> format)
  {
    this.format = format;
  }

  public List<String> getFormat()
  {
    return format;

  }

  /**
   * Each quality list may be null on its own; nothing here checks that any level is present.
   */
  public static class Seg implements Serializable
  {
    private static final long serialVersionUID = 3381505858652869908L;
    private List<AggregateUrlListEntity.Address> fluent;
    private List<AggregateUrlListEntity.Address> high;
    private List<AggregateUrlListEntity.Address> super_res;
    private List<AggregateUrlListEntity.Address> normal;

    public void setFluent(List<AggregateUrlListEntity.Address> fluent)
    {
      this.fluent = fluent;
    }

    public List<AggregateUrlListEntity.Address> getFluent()
    {
      return fluent;
    }

    public void setHigh(List<AggregateUrlListEntity.Address> high)
    {
      this.high = high;
    }

    public List<AggregateUrlListEntity.Address> getHigh()
    {
      return high;
    }

    /**
     * super is a Java keyword, so the field is super_res, and this annotation on each accessor
     * ties it to the key super; removing it from one accessor breaks that direction of the
     * mapping.
     */
    @JSONField(name = "super")
    public void setSuperRes(List<AggregateUrlListEntity.Address> super_res)
    {
      this.super_res = super_res;
    }

    @JSONField(name = "super")
    public List<AggregateUrlListEntity.Address> getSuperRes()
    {
      return super_res;
    }

    public void setNormal(List<AggregateUrlListEntity.Address> normal)
    {
      this.normal = normal;
    }

    public List<AggregateUrlListEntity.Address> getNormal()
    {
      return normal;
    }
  }

}
