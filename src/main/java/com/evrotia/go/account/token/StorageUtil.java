/*
 * Reads and writes small text files in the app's private files directory, and reads the last
 * account name from SharedPreferences. AccessTokenStore and AppInfo.getDeviceId store their values
 * through writeFile and readFile.
 */
package com.evrotia.go.account.token;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrotia.go.account.exception.FileIOError;
import com.evrotia.go.account.exception.FileNotFound;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件存储操作类
 *
 */
public class StorageUtil {
	/**
	 * 向文件中写入内容
	 *
	 * @param context  上下文context
	 * @param out 输出的内容
	 * @param fileName 文件名称
	 */
	public static void writeFile(Context context, String out, String fileName) throws FileIOError {

		try {
			// MODE_PRIVATE replaces any existing file. The text is encoded with the platform
			// default charset.
			FileOutputStream fileOutput = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);

			fileOutput.write(out.getBytes());
			fileOutput.close();
		} catch (IOException e) {
			// Write errors are printed, not passed to the caller.
			e.printStackTrace();
		}
	}

	/**
	 * 从文件中读取出内容
	 *
	 * @param context         上下文context
	 * @param fileName        文件名称
	 * @return 文件内容，文件不存在时为null
	 * @throws FileNotFound
	 * @throws FileIOError
	 */
	public static String readFile(Context context, String fileName)
			throws FileNotFound, FileIOError {
		FileInputStream inputStream = null;
		String content = null;
		try {
			File file = new File(context.getFilesDir() + "/" + fileName);
			// A missing file leaves inputStream null, so the method returns null rather than
			// throwing.
			if (file.exists()) {
				inputStream = context.openFileInput(fileName);
			}
		} catch (FileNotFoundException ignore) {
		}
		if (inputStream != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();
			try {
				while (reader.ready()) {
					// Lines are appended without separators, so a file holding the lines ab and cd
					// reads back as abcd.
					sb.append(reader.readLine());
				}
				content = sb.toString();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

    public static String getLastAccount(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp =
                context.getSharedPreferences("account_name", Context.MODE_PRIVATE);
        // A null context gives null; a missing name key gives "".
        return sp.getString("name", "");
    }
}
