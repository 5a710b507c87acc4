/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): one promoted item of a fill; the stand-in never
 * fills, so nothing creates one.
 */
package com.taobao.newxp;

public class Promoter {
    public String img;
    public String ad_words;
    public String title;
    public String url;
}
