/*
 * Generic result wrapper holding a numeric result code, an error string, and either a list of T or
 * a single T. Its fields are package-private and capitalised, and each getter and setter reads or
 * replaces one field directly.
 */
package com.example.filmmessager.logic.model;

import java.util.List;

/**
 * 通用对象
 */
public class ModelCommon<T> {
	int Result;
	String Error;
	List<T> ListValues;
	T ItemValues;

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		Error = error;
	}

	public List<T> getListValues() {
		return ListValues;
	}

	public void setListValues(List<T> listValues) {
		ListValues = listValues;
	}

	public T getItemValues() {
		return ItemValues;
	}

	public void setItemValues(T itemValues) {
		ItemValues = itemValues;
	}
}
