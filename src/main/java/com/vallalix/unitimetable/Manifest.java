/*
 * Defines one custom permission name as a string constant.
 */
package com.vallalix.unitimetable;

public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "com.vallalix.unitimetable.permission.C2D_MESSAGE";
	}
}
