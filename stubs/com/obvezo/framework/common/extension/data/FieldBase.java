/* Stand-in for the host application's field description: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.extension.data;

import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;

public class FieldBase {
	private StorageType storageType;
	private MeasurementType measurementType;
	private RoleType roleType;

	public void setStorageType(StorageType storageType) {
		this.storageType = storageType;
	}

	public void setMeasurementType(MeasurementType measurementType) {
		this.measurementType = measurementType;
	}

	public void setRoleType(RoleType roleType) {
		this.roleType = roleType;
	}

	public StorageType getStorageType() {
		return storageType;
	}

	public MeasurementType getMeasurementType() {
		return measurementType;
	}

	public RoleType getRoleType() {
		return roleType;
	}
}
