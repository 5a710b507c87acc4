/*
 * Wraps a list of the shared FSBaseEntity.Filter entries, each with its options and current
 * selection, in the inherited status envelope.
 */
package com.obrilor.video.entity;

import java.util.List;

public class FSAggregateFilterEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1150358110726170151L;

	private List<FSBaseEntity.Filter> filters;

	public List<FSBaseEntity.Filter> getFilters() {
		return filters;
	}

	public void setFilters(List<FSBaseEntity.Filter> filters) {
		this.filters = filters;
	}
}
