/* Stand-in for the host application's measurement types: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.data;

public enum MeasurementType {
	continuous, discrete, unknown
}
