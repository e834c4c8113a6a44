/*
 * Wraps one status report as a ksoap2-serializable element with numeric and text fields copied
 * from a StatusReportInfo. The constructor pushes each info value through setProperty, which
 * parses the numeric ones from their string form. getProperty hands the values back boxed for the
 * serializer. DirectStatusField's declared order is the index shared by all four property methods
 * and fixes the element order, with snake_case wire names such as status_id.
 */
package com.framework.core.serverapi.request.model;

import com.framework.core.serverapi.request.BaseRequest;
import com.framework.core.serverapi.status.StatusReportInfo;

import org.ksoap2.serialization.PropertyInfo;

public class DirectStatus extends BaseRequest {
	private long smi;
	private String statusDetails;
	private int statusId;
	private long tranId; 
		
	/**
	 * info must be non-null, and each value goes through toString, so the numeric fields must
	 * print as plain decimals.
	 */
	public DirectStatus(StatusReportInfo info) {
		setProperty(DirectStatusField.SMI.ordinal(), info.smi);
		setProperty(DirectStatusField.STATUS_DETAILS.ordinal(), info.statusDetails);
		setProperty(DirectStatusField.STATUS_ID.ordinal(), info.statusId);
		setProperty(DirectStatusField.TRAN_ID.ordinal(), info.transactionId);
	}
	
	@Override
	public final Object getProperty(int index) {		
		switch (DirectStatusField.values()[index]) {
		case SMI:
			return smi;
						
		case STATUS_DETAILS:
			return statusDetails;
						
		case STATUS_ID:
			return statusId;
						
		case TRAN_ID:
			return tranId;
						
		default:
			break;
		}
		
		return null;
	}

	@Override
	public final int getPropertyCount() {		
		return DirectStatusField.values().length;
	}

	@Override
	public final void getPropertyInfo(int index, java.util.Hashtable properties, PropertyInfo prop) {
		prop.type = DirectStatusField.values()[index].valueType;
		prop.name = DirectStatusField.values()[index].wireName;
		prop.namespace = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
	}

	@Override
	public final void setProperty(int index, Object property) {		
		switch (DirectStatusField.values()[index]) {
		case SMI:
			// Parsing via toString accepts a boxed Long or a string: "42" becomes 42L, while "4.2"
			// or an out-of-range value throws NumberFormatException.
			smi = Long.parseLong(property.toString());
			break;
						
		case STATUS_DETAILS:
			statusDetails = property.toString();
			break;
						
		case STATUS_ID:
			statusId = Integer.parseInt(property.toString());
			break;
						
		case TRAN_ID:
			tranId = Long.parseLong(property.toString());
			break;
						
		default:
			break;
		}
	}
	
	enum DirectStatusField {
		SMI ("smi", PropertyInfo.LONG_CLASS),
		STATUS_DETAILS ("status_details", PropertyInfo.STRING_CLASS),
		STATUS_ID ("status_id", PropertyInfo.INTEGER_CLASS),
		TRAN_ID ("tran_id", PropertyInfo.LONG_CLASS);
		
		String wireName; 
		Class valueType;
		
		DirectStatusField(String name, Class type) {
			this.wireName = name;
			this.valueType = type;
		}		
	}

	@Override
	public final String getSignedContent() {
		return null;
	}	
}
