/*
 * Holds one region from the region list. Two regions are equal when their codes match or, failing
 * that, their names match. toString gives the name, which the list rows show.
 */
package com.jalrevex.math.ui;

import com.zyt.common.util.HashUtils;

public class Region {
	public final int regionId;
	public final String code;
	public final String name;

	public Region(int id, String code, String name) {
		this.regionId = id;
		this.code = code;
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (this != o) {
			if (!(o instanceof Region)) {
				return false;
			}
			Region region = (Region) o;
			if (!this.code.equals(region.code)) {
				return this.name.equals(region.name);
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return HashUtils.hash(new Object[] { this.code, this.name });
	}

	@Override
	public String toString() {
		return name;
	}
}
