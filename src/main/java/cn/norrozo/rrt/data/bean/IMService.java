/*
 * Serializable holder for a state code and a list of Service entries, each giving a node id,
 * remote and local address and port, a type, an extra port and an online flag.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class IMService implements Serializable{
	public String StateCode;
	public List<Service> list;
	public static class Service implements Serializable{
		public String nodeid;
		public String remoteip;
		public int remoteport;
		public String localip;
		public int localport;
		public int type;
		public int stsport;
		public boolean online;
	}
}
