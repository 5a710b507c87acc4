/*
 * Declares callbacks for changing a list of T items: adding, inserting at a position, reloading,
 * replacing, removing and clearing.
 */
package com.obrilor.fwidget.adapter;

import java.util.List;

public interface FSRefreshAdapterCallBack<T> {

    public void addCurrentAll(List<Current<T>> tList);

    public void replaceCurrentAll(List<Current<T>> tList);

    public void add(T t);

    public void add(T t, int position);

    public void addAll(List<T> tList);

    public void addAll(List<T> tList, int position);

    public void reload(List<T> tList);

    public void replace(T t, int position);

    public void remove(T t);

    public void removeAll(List<T> tList);

    public void remove(int position);

    public void clear();

    /**
     * Pairs an item with its position, as passed in bulk to addCurrentAll and replaceCurrentAll.
     */
    class Current<T> {
        public T t;
        public int position;
    }

}
