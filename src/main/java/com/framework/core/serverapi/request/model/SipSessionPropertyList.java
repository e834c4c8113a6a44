package com.framework.core.serverapi.request.model;

import java.util.Vector;

import org.ksoap2.a.g;
import org.ksoap2.a.i;

public final class SipSessionPropertyList extends Vector<SipSessionProperty> implements g {
	@Override
	public final Object a(int index) {		
		return get(index);
	}

	@Override
	public final int a() {		
		return size();
	}

	@Override
	public final void a(int index, i prop) {
		// Same name and type for every element, whatever the index.
		prop.i = "http://schemas.datacontract.org/2004/07/SWN.MobileProvisioning.ProvisioningEntities";
		prop.h = "SipSessionDataProperty";
		prop.l = SipSessionProperty.class;
	}

	@Override
	public final void a(int index, Object property) {
		// Index is ignored: each value is appended, and null passes the cast.
		add((SipSessionProperty) property);
	}
}
