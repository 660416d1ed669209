/*
 * Holds ApiConfig entries in the order they are added, and the list is created on the first add.
 */
package com.eldato.android.config;

import java.util.ArrayList;
import java.util.List;

public final class ApiConfigList {

	public ApiConfigList() {
	}

	/**
	 * @return the items
	 */
	public final List getItems() {
		// Returns null until add has been called.
		return items;
	}

	public final void add(ApiConfig item) {
		if (null == items) {
			items = new ArrayList();
		}
		items.add(item);
	}

	private List items;
}
