/*
 * Callback that receives the clicked item itself rather than the view.
 */
package com.obrilor.ad.callback;

/**
 * 广告素材被点击
 */
public interface FSOnClickListener<T> {
    void onClick(T t);
}
