package com.tencent.assistant;

public final class SdkConstants {
	/**
	 * Non-final, so these can be reassigned at run time. SdkContext.getServerUrl maps index 0, 1
	 * and 2 to default, cs and kf.
	 */
	public final static class ServerUrls {
		public static String kfServer = "http://dev.server.example:80";
		public static String csServer = "http://test.server.example:80";
		public static String defaultServer = "http://server.example:80";
	}
	public enum EventType {
		TYPE_SHOW,//show type
		TYPE_HIT,//hit type
		TYPE_DOWNLOADSTART,//Down start type
		TYPE_DOWNLOADSUCC,//Down success
		TYPE_INSTALLSUCC,//Install success
		TYPE_DOWNLOADFAIL,//Down fail
		TYPE_INSTALLFAIL,//Install fail
		TYPE_APIINVOKE//Api invoke
	}
	
}
