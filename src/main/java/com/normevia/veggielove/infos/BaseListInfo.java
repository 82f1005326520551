/*
 * Holds an integer data-type tag for list items, starting at 0, which subclasses inherit.
 */
package com.normevia.veggielove.infos;

public class BaseListInfo {

	protected int m_nDataType;
	
	public BaseListInfo() {
		m_nDataType = 0;
	}
	
	public void setDataType(int datatype) {
		m_nDataType = datatype;
	}
	
	public int getDataType() {
		return m_nDataType;
	}
}
