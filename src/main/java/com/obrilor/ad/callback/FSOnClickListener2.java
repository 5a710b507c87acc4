/*
 * Click callback with a second overload for clicks that act on a whole selection.
 */
package com.obrilor.ad.callback;

import java.util.List;

/**
 * 广告素材被点击：单个素材或一组素材
 */
public interface FSOnClickListener2<T> {
    void onClick(T t);

    void onClick(List<T> ts);
}
