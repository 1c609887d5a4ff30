/*
 * Describes one app release, and VersionResult wraps a list of them with a count and a result
 * flag.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class Version {
	public String version;
	public String newVersion;
	public String url;
	public String description;
	public long versioncode;
	public String maxFcUpdateVersion;

	public class VersionResult {
		public List<Version> items;
		public int count;
		public boolean result;
	}
}
