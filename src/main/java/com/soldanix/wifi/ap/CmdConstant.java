/*
 * Holds the protocol constants for talking to the Wi-Fi module over UDP. These are the discovery
 * address and device port, the one-byte command, device and control codes, and the text commands
 * that UdpManager encodes as UTF-8 and sends as datagrams.
 */
package com.soldanix.wifi.ap;

public class CmdConstant {

	// 设置: 发现广播地址与设备UDP端口 (JVM system properties; tests point them at loopback)
	public static final String UDP_ADDRESS = System.getProperty("wifirelay.discovery.address", "255.255.255.255");
	/**
	 * Integer.getInteger falls back to 48899 both when the property is absent and when it does not
	 * parse as an integer; like the address, it is read once at class initialization, so setting
	 * the property afterwards has no effect.
	 */
	public static final int UDP_PORT = Integer.getInteger("wifirelay.device.port", 48899);
	public static final String TCP_ADDRESS = "";
	public static final int TCP_PORT = 8899;
	public static final int LOOP_PLAY = 0x0E;
	/**
	 * Reply codes are the request code with bit 0x80 set: 0x0E | 0x80 = 0x8E, and the same holds
	 * for the 0x89, 0x8B and 0x92 results below.
	 */
	public static final int LOOP_PLAY_REQ = 0x8E;
	
	// 灯类型
	public static final int DEVICE_ALL = 0x0F;
	public static final int DEVICE_DIM = 0x01;  
	public static final int DEVICE_CT1 = 0x02;
	public static final int DEVICE_CT2 = 0x04;
	public static final int DEVICE_RGB = 0x04;
	public static final int DEVICE_RGBW = 0x08;
	
	// 控制方式
	public static final int TYPE_COLOR = 1;
	public static final int TYPE_STYLE = 2;
	public static final int TYPE_DIY = 3;
	public static final int TYPE_SCENE = 4;
	public static final int TYPE_GROUP_SETTING = 0x08;
	public static final int TYPE_GROUP_QUERY = 0x09;
	public static final int TYPE_GROUP_RESULT = 0x89;
	public static final int TYPE_ZONE_STATUS_SETTING = 0x0A;
	public static final int TYPE_ZONE_STATUS_QUERY = 0x0B;
	public static final int TYPE_ZONE_STATUS_RESULT = 0x8B;
	public static final int TYPE_WIFI_CONTROL = 0x11;
	public static final int TYPE_WIFI_SEARCH = 0x12;
	public static final int TYPE_WIFI_SEARCH_RESULT = 0x92;
	
	
	/**
	 * Strings ending in a newline are complete commands sent as is, while those ending in '=' or
	 * ',' are prefixes that callers finish with parameters and a newline, as UdpManager.setAP does
	 * with SET_AP and SET_WAKEY; WIFI_CMD and WIFI_CONNECT are sent with no newline at all.
	 */
	public static final String KEEP_LINK ="AT+W\n";
	public static final String QUERY_LINKSTATUS ="AT+WSLK\n";
	public static final String RESET_WIFI ="AT+RELD\n";
	public static final String RESTART_DEVICE ="AT+Z\n"; 
	public static final String QUERY_AP ="AT+WAP\n"; 
	public static final String WIFI_CMD="+ok";
	public static final String SET_AP = "AT+WAP="; 
	public static final String QUERY_WAN ="AT+WANN\n"; 
	public static final String QUERY_WSSSID="AT+WSSSID\n"; 
	public static final String SET_WSSSID="AT+WSSSID="; 
	public static final String QUERY_WSKEY="AT+WSKEY\n"; 
	public static final String SET_WSKEY = "AT+WSKEY=";
	public static final String WIFI_MODE ="AT+WMODE\n"; 
	public static final String SET_MODE ="AT+WMODE="; 
	public static final String FAPSTA = "AT+FAPSTA=on\n";
	public static final String WIFI_QUIT_AT="AT+Q\n";
	public static final String WIFI_SEARCH="AT+WSCAN\n";
	public static final String SET_WAKEY="AT+WAKEY=WPA2PSK,AES,";
	public static final String WAKEY="AT+WAKEY\n";
	public static final String WIFI_CONNECT="HF-A11ASSISTHREAD";
	
}
