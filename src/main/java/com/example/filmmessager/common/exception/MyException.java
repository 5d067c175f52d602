package com.example.filmmessager.common.exception;

/**
 * @category 自定义异常
 * */
public class MyException extends Exception {

	private static final long serialVersionUID = 1L;
}
