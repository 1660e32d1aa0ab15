/*
 * One named label from a note entry, which later entries look up by nid.
 */
package iotservice.nlog;

class NLogNote{                               //标签条目
	int nid;                                  //索引
	String name;                              //显示名称
	String word;                              //原日志内容
}
