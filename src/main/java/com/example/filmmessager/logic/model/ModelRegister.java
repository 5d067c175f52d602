/*
 * Carries a registration SMS verification code. With only a getter, the value is read through this
 * class and never set by it.
 */
package com.example.filmmessager.logic.model;

////////////////////////////////////////////////
//
// 注册验证码对象
//
////////////////////////////////////////////////
public class ModelRegister {
	// 短信验证码
	private String Code;

	public String getCode() {
		return Code;
	}

}
