/*
 * Deletes the file at a path and ignores delete's false result on failure.
 */
package com.edu.eduguidequalification.hainan.conmmon;

import java.io.File;

public class GoToSDCard {

	public static void delFile(String path) {
		new File(path).delete();
	}
}
