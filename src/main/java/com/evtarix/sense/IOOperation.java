package com.evtarix.sense;

import com.evtarix.sense.constants.BLEEnum;

/**
 * Pairs a payload object with the BLE operation it belongs to. Both fields can be replaced after
 * construction.
 */
public class IOOperation {
	
	private Object object;
	
	private BLEEnum operation;

	/**
	 * @return the object
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * @param object the object to set
	 */
	public void setObject(Object object) {
		this.object = object;
	}

	/**
	 * @return the operation
	 */
	public BLEEnum getOperation() {
		return operation;
	}

	/**
	 * @param operation the operation to set
	 */
	public void setOperation(BLEEnum operation) {
		this.operation = operation;
	}
	
	public IOOperation(Object object, BLEEnum operation) {
		this.object = object;
		this.operation = operation;
	}

	@Override
	public String toString() {
		return "IOOperation [object=" + object + ", operation=" + operation
				+ "]";
	}

	
	
}
