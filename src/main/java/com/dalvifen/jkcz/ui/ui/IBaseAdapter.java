/*
 * Common list operations: read, replace, append to or clear an adapter's data.
 */
package com.dalvifen.jkcz.ui.ui;

import java.util.List;

/**
 * 列表常用操作接口
 * @param <T>
 */
public interface IBaseAdapter<T> {

	List<T> getDataList();

	void setDataList(List<T> data);

	void addDataList(List<T> data);

	void clearAllData();

}
