/*
 * A Vector of SipSessionProperty items that ksoap2 serializes as a sequence, each written as a
 * SipSessionDataProperty element in the ProvisioningEntities namespace.
 */
package com.framework.core.serverapi.request.model;

import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public final class SipSessionPropertyList extends Vector<SipSessionProperty> implements KvmSerializable {
	@Override
	public final Object getProperty(int index) {		
		return get(index);
	}

	@Override
	public final int getPropertyCount() {		
		return size();
	}

	@Override
	public final void getPropertyInfo(int index, java.util.Hashtable properties, PropertyInfo prop) {
		prop.namespace = "http://schemas.datacontract.org/2004/07/SWN.MobileProvisioning.ProvisioningEntities";
		prop.name = "SipSessionDataProperty";
		prop.type = SipSessionProperty.class;
	}

	@Override
	public final void setProperty(int index, Object property) {
		// The index is ignored and each call appends to the end; a value that is not a
		// SipSessionProperty throws ClassCastException.
		add((SipSessionProperty) property);
	}
}
