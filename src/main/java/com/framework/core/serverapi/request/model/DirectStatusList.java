package com.framework.core.serverapi.request.model;

import java.util.ArrayList;

import org.ksoap2.a.g;
import org.ksoap2.a.i;

@SuppressWarnings("serial")
public final class DirectStatusList extends ArrayList<DirectStatus> implements g {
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
		prop.i = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
		prop.h = "DirectStatusUpdate";
		prop.l = DirectStatus.class;
	}

	@Override
	public final void a(int index, Object property) {
		// Inserts at index and shifts later entries; index must lie within 0..size() or
		// IndexOutOfBoundsException is thrown.
		add(index, (DirectStatus) property);		
	}
}
