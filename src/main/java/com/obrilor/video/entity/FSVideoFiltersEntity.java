/*
 * Holds a list of FSBaseEntity.Filter and one FSBaseEntity.Order.
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSVideoFiltersEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1299133958111927283L;

	private List<FSBaseEntity.Filter> filters;
	/**
	 * A single Order object despite the plural name; null until setOrders is called.
	 */
	private FSBaseEntity.Order orders;

	public List<FSBaseEntity.Filter> getFilters() {
		return filters;
	}

	public void setFilters(List<FSBaseEntity.Filter> filters) {
		this.filters = filters;
	}

	public FSBaseEntity.Order getOrders() {
		return orders;
	}

	public void setOrders(FSBaseEntity.Order orders) {
		this.orders = orders;
	}
}
