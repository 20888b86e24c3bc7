/*
 * Common response fields that the response classes here extend: an HTTP code defaulting to 200, an
 * error flag, message and content strings, a token-state code and an error code with text.
 */
package com.priderix.android.model.response;

import java.io.Serializable;

public class RequestBaseResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public int httpCode = 200;		//默认每次接口返回为200
	public int error;				//每次接口返回，有无错误
	public String msg;				//每次接口返回，记录接口执行情况,默认为"success"	
	public String content;			//每次接口返回，记录接口执行结果
	public int code;				//刷新接口的token， 是否失效	
	public int ecode;				//无数据时，错误码
	public String emsg;				//无数据时，错误表述
	

	/**
	 * Lists every field except code.
	 */
	@Override
	public String toString() {
		return 	"RequestBaseResult{" +
				"httpCode=" + httpCode +			
				", error=" + error + 					
				", msg='" + msg + '\'' +			
				", content='" + content + '\'' +		
				", ecode=" + ecode + 					
				", emsg='" + emsg + '\'' +				
				'}';
	}
}
