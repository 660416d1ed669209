package com.mj.obj;

/**
 * One ad network entry of the config: the network type, its publisher keys and its rank.
 */
public class Ration {
	public int id;
	public int type;
	public String name = "";
	public String key = "";
	public String key2 = "";
	public int priority;
	public int testMode;
	/** Full-screen ad. */
	public boolean flag;
}
