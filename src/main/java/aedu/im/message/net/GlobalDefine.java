/*
 * Defines string constants naming the message server and the client endpoint.
 */
package aedu.im.message.net;

public class GlobalDefine {
	public final static String messageServerName = "MessageServer";
	public final static String client = "Client";
}
