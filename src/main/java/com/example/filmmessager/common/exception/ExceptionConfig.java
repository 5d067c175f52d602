package com.example.filmmessager.common.exception;

/**
 * @category 异常捕捉的设置类
 * */
public class ExceptionConfig {
	
	/** 是否对异常进行捕捉 */
	public static final boolean IS_ENABLE = true;
	
	/** 是否在捕捉到异常并提示后，将异常抛给系统 */
	public static final boolean IS_THROW = false;
	
	/** 是否将异常在提示后 进行上传到服务器操作 */
	public static final boolean IS_UPLOAD = true;
	
	/** 异常提示的消息  */
	public static final String WARM_MESSAGE = "";
}
