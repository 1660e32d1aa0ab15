/*
 * Data for one decoded log entry: its raw bytes, formatted time and text.
 */
package iotservice.nlog;

class NLogItem{                               //日志条目
	byte[] raw;
	String time;
	String word;
}
