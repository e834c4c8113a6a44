/*
 * A list of DirectStatus items that ksoap2 can serialize as a sequence: the property count is the
 * list size and property i is element i.
 */
package com.framework.core.serverapi.request.model;

import java.util.ArrayList;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

@SuppressWarnings("serial")
public final class DirectStatusList extends ArrayList<DirectStatus> implements KvmSerializable {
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
		prop.namespace = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
		prop.name = "DirectStatusUpdate";
		prop.type = DirectStatus.class;
	}

	@Override
	public final void setProperty(int index, Object property) {
		add(index, (DirectStatus) property);		
	}
}
