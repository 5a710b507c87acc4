/*
 * Null-tolerant list helpers that change and return their first list argument.
 */
package com.obrilor.video.pad.utils;

import java.util.List;

public class FSListUtils {
	public static <E> List<E> addList(List<E> souce, List<E> from) {
		if (null != souce && null != from) {
			if (from.size() > 0) {
				int len = from.size();
				for (int i = 0; i < len; i++) {
					souce.add(from.get(i));
				}
			}
		}
		return souce;
	}

	/**
	 * Inserts at index 0; a null list or element leaves the list unchanged.
	 */
	public static <E> List<E> addOneDataToList(List<E> list, E e) {
		if (null != list && null != e) {
			list.add(0, e);
		}

		return list;
	}
}
