/*
 * Deletes a single file as a BaseAsyncTask. doInBackgroundMethod takes the path from the first
 * parameter, calls FrameworkUtil.deleteSingleFile and reports through a ResultRetCode: code 0 with
 * "删除成功" on success, or code 1001 with "删除失败" when the delete returns false. onPostExecuteMethod
 * receives that RetCode and writes an error log only for non-zero codes.
 */
package com.privatro.weact.utils;

import android.text.TextUtils;
import android.util.Log;

import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.base.RetCode;
import com.privatro.weact.common.network.BaseAsyncTask;

/**
 * Description: 删除文件
 */
public class RemoveFileTask extends BaseAsyncTask {
    private static final String TAG = RemoveFileTask.class.getSimpleName();

    @Override
    public void onPreExecuteMethod() {

    }

    @Override
    public RetCode doInBackgroundMethod(String... params) {
        Log.d(TAG, "doInBackgroundMethod: RemoveFileTask");
        RetCode retCode = new ResultRetCode();
        retCode.setRetCode(0);
        boolean bResult = false;

        // A missing or empty path is not treated as an error. The code stays 0 with no
        // description, so onPostExecuteMethod logs nothing.
        if (params == null || params.length == 0)
            return retCode;

        String fileNamePath = params[0];
        if (TextUtils.isEmpty(fileNamePath)) {
            return retCode;
        }

        bResult = FrameworkUtil.deleteSingleFile(fileNamePath);

        if (!bResult) {
            retCode.setRetCode(1001);
            retCode.setRetDesc("删除失败");
        } else {
            retCode.setRetDesc("删除成功");
        }

        return retCode;
    }

    @Override
    public void onPostExecuteMethod(RetCode result) {
        if (result.getRetCode() != 0) {
            Log.e(TAG, "onPostExecuteMethod: " + result.getRetDesc());
        }
    }
}
