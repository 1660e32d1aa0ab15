/*
 * Folder prefix, ending in a separator, that property file names are appended to.
 */
package iotservice.main;

public class Resource {
	public static String resFold = "E:\\work\\Projects\\MyServer\\Code\\EP_Tool\\res\\";
}
