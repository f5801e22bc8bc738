/*
 * Server endpoints picked once, at class initialization, by Qyos.urltype: the first value of each
 * conditional when it is true, the second when false. URL_API is derived at the same moment by
 * appending the API script path to the private host field.
 */
package com.fennovel.contacts;

public class URLS {
	public static String frienddns=Qyos.urltype?"":"";
	public static String exttmpdns=Qyos.urltype?"":"";
	public static String groupdns=Qyos.urltype?"":"http://dgapitest.service.example/cgi-bin/";
	public static String extgroupdns=Qyos.urltype?"http://extgroup.service.example/cgi-bin/":"";
	public static String tempgroupdns=Qyos.urltype?"":"http://msgapitest.service.example/cgi-bin/";
	public static String stateurl=Qyos.urltype?"http://stateapi.service.example/cgi-bin/qyuserstateserver":"http://stateapitest.service.example/cgi-bin/qyuserstateserver";
	private final static String URL_API_DNS = Qyos.urltype?"":"http://apitest.service.example";
	public  final static String URL_API = URL_API_DNS + "/api.action.php";
	public  final static String usericon = Qyos.urltype?"":"";
	/**
	 * Unlike the final fields URL_API and usericon, non-final fields such as this one can be
	 * reassigned at runtime.
	 */
	public  static String host = Qyos.urltype?"":"";
	public  static String publicurl = Qyos.urltype?"http://api.cccc.service.example/qycckflistforcc.php":"http://api.cccctest1.service.example/qycckflistforcc.php";
	public  static String msgagenturl = Qyos.urltype?"":"http://test.service.example/cgi-bin/qyextdgmessagesproxyserver";
	public  static String contactback = Qyos.urltype?"":"http://cardtest.card.example/m.php/nocheck/import_txl";
}
