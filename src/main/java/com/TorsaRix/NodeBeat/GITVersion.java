/*
 * Holds one fixed revision string as a static constant for the app.
 */
package com.TorsaRix.NodeBeat;

public class GITVersion {
	static final public String Revision = "f79f64b2d8";
}
