/*
 * Maps server error code strings to user-facing text through a lazily created single instance
 * whose table is filled once in its constructor.
 */
package slbw.com.goldenleaf.util.net;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 常用的服务器返回的状态码值表
 * ServerCode
 * 
 */
public class ServerCode {
	private static ServerCode serverCode;
	private HashMap<String, String> map;
	
	private ServerCode(){
		map = new HashMap<String, String>();
		initMap();
	}

	public static ServerCode getInstance() {
		if (serverCode == null) {
			serverCode = new ServerCode();
		}
		return serverCode;
	}
	
	/**
	 * 初始化图
	 */
	private void initMap() {
		// The only entry; codes left out of the table make getCodeString return null.
		map.put("ER_DUP_ENTRY", "用户已经存在！");
	}
	
	/**
	 * 根据传入的状态码返回相应的状态字符串值
	 */
	public String getCodeString(String code){
		if(!TextUtils.isEmpty(code) && map.containsKey(code)){
			return map.get(code);
		}else{
			return null;
		}
	}
	

}
