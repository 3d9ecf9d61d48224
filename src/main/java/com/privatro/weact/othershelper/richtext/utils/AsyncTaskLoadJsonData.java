/*
 * Reads a text file on a background thread and hands its contents to a listener on the main
 * thread. The file on disk is named by the MD5 result of the given file name, appended directly to
 * the folder path, so the folder path must already end with a separator. Lines are joined without
 * their line breaks, which leaves JSON intact but merges multi-line text.
 */
package com.privatro.weact.othershelper.richtext.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.framework.utils.WEAEncryptUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AsyncTaskLoadJsonData extends AsyncTask<String, Integer, String> {
    private String folderPath, fileName;
    private WEACallbackListener callbackListener;

    public AsyncTaskLoadJsonData(String folderPath, String fileName, WEACallbackListener callbackListener) {
        super();
        this.folderPath = folderPath;
        this.fileName = fileName;
        this.callbackListener = callbackListener;
    }

    @Override
    protected String doInBackground(String... params) {
        Log.d("LoadJsonData", "doInBackground: load json:" + fileName);
        // Starting from an empty string lets each line be appended with += and lets the emptiness
        // check below also catch a file with no lines.
        String content = "";
        String md5FileName = WEAEncryptUtils.md5(fileName);
        File jsonFile = new File(folderPath + md5FileName);
        if (!jsonFile.exists()) {
            Log.d("LoadJsonData", "doInBackground: file not existed," + jsonFile.getAbsolutePath());
            return null;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(jsonFile));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                content += tempString;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A read error discards whatever was read and yields null, and an empty result
        // becomes null.
        if (TextUtils.isEmpty(content)) {
            Log.d("LoadJsonData", "doInBackground: empty content");
            return null;
        }
        return content;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The listener is optional; with none, the loaded text is simply dropped.
        if (callbackListener != null) {

            // The listener receives null when the file is missing, cannot be read completely, or
            // empty.
            callbackListener.onFinish(s);
        }
    }
}
