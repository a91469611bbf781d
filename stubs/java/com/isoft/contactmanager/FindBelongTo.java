// Stand-in for com.isoft.contactmanager.FindBelongTo (offline number-location library, not
// available): looks the number up in the offline table "belongto.txt" in the app's files
// directory, one "prefix,location" line each (e.g. "1380013,广东 广州"); the longest matching
// prefix wins. No table or no match gives "".
package com.isoft.contactmanager;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FindBelongTo {

	public static final String TABLE_FILE = "belongto.txt";

	public static String getAddressByNumber(String number, Context context) {
		if (number == null) {
			return "";
		}
		String num = number.replace(" ", "").replace("-", "");
		if (num.startsWith("+86")) {
			num = num.substring(3);
		}
		File table = new File(context.getFilesDir(), TABLE_FILE);
		if (!table.exists()) {
			return "";
		}
		String best = "";
		int bestLen = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(table), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int comma = line.indexOf(',');
				if (comma <= 0) {
					continue;
				}
				String prefix = line.substring(0, comma).trim();
				if (num.startsWith(prefix) && prefix.length() > bestLen) {
					bestLen = prefix.length();
					best = line.substring(comma + 1).trim();
				}
			}
		} catch (IOException e) {
			return "";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
		return best;
	}
}
