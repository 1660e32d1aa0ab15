/*
 * Entry point that only sets the language to CN and returns.
 */
package iotservice.ui.serial;

import util.Lang;

public class FrmTest {
	public FrmTest() {
	
	}

	public static void main(String[] args) {
		Lang.setLang("CN");
	}
}
