/*
 * Compresses a Bitmap to bytes on a background thread and writes them to an image file named by
 * the MD5 of the given file name, with the file location resolved by the activity helper. The
 * outcome travels as a RetCode from doInBackground to onPostExecute. There it becomes either a
 * success message carrying the file name or a failure message carrying the description, posted to
 * the caller's Handler. SaveImageWithBitmap can also be called directly, without running the task.
 */
package com.privatro.weact.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.base.RetCode;
import com.privatro.weact.framework.utils.WEAEncryptUtils;
import com.privatro.weact.functions.WEAActivityHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存图片的异步线程
 * 
 *
 */
public class AsyncImageSave extends AsyncTask<Void, Integer, RetCode> {

	private final static String TAG = AsyncImageSave.class.getSimpleName();

	private Handler handler = null;
	private RetCode retCode = new ResultRetCode();
    
	// 相应参数
	private String fileName = null;
	private Bitmap imgBitmap = null;
	
	/**
	 * Set before the save to have the bitmap recycled in the finally block once past the null
	 * check, whether or not the save succeeded; the caller must then not reuse the bitmap.
	 */
	public boolean bNeedRecycle;


	// 构造函数
	public AsyncImageSave(String targetFileName, Bitmap bitmap,Handler baseHandler) {
		fileName = targetFileName;
		imgBitmap = bitmap;
		handler = baseHandler;
		bNeedRecycle = false;
	}

	// 预执行，在原始线程中运行
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	// 后台执行部分
	@Override
	protected synchronized RetCode doInBackground(Void... params) {

		boolean bSaved = SaveImageWithBitmap();
		
		if(bSaved){
			retCode.setRetCode(0);
			retCode.setRetDesc("保存成功");
		}else{
			retCode.setRetCode(1001);
			retCode.setRetDesc("存储图片失败");
		}
		return retCode;
	}

	// 更新进度部分，在原始线程中运行
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
	}

	// 设置执行结果,在原始线程中运行
	@Override
	protected void onPostExecute(RetCode retCode) {
		super.onPostExecute(retCode);
		// 保存结果
		
		if(retCode.getRetCode() == 0){
			final int MSG_HANDLE_SAVE_IMAGE_SUCCESS = 0x0100;
			// Success message fields: what 0x0100, arg1 0, arg2 1, and obj the original file name
			// rather than the MD5 name used on disk.
			Message msg = handler.obtainMessage(MSG_HANDLE_SAVE_IMAGE_SUCCESS, 0,1, fileName);
			handler.sendMessage(msg);
		}
		else{
			final int MSG_HANDLE_SAVE_IMAGE_FAIL = 0x0200;
			// Failure message fields: what 0x0200, arg1 1, arg2 0, and obj the description string.
			Message msg = handler.obtainMessage(MSG_HANDLE_SAVE_IMAGE_FAIL, 1, 0, retCode.getRetDesc());
			handler.sendMessage(msg);
		}
	}

	/**
	 * 将Bitmap保存为图片文件（png或jpg），文件名为原文件名的md5值
	 * @return 是否保存成功
	 */
	public boolean SaveImageWithBitmap() {
		
		// Returns before the try block, so the finally recycle does not run for these inputs.
		if (fileName == null || imgBitmap == null) return false;
		
		Log.d(TAG, "SaveImageWithBitmap: fileName:"+fileName+" bitmap:"+imgBitmap);
		
		boolean bOK = false;
		boolean bSaveByDirectBytes = false;
		byte[] imgBytes = null;
		
		// 从文件名称获取类型
		String extension = StringUtils.getFileExtension(fileName);
		if(TextUtils.isEmpty(extension)){
			extension = "JPG";
		}
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// PNG is lossless and ignores the quality value of 100. A recycled bitmap skips this
			// branch and is caught by the check below.
			if(extension.equalsIgnoreCase("png") && !imgBitmap.isRecycled()){
				imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			}
			else{
				if(imgBitmap.isRecycled()){
					Log.e(TAG, "failed to SaveImageWithBitmap: bitmap is recycled and can not compress it");
					// Returning from inside the try still runs the finally block.
					return bOK;
				}
				
				Log.d(TAG, "SaveImageWithBitmap: bitmap is recycled - "+imgBitmap.isRecycled());
				
				// JPEG at quality 80 makes the file smaller at the cost of some detail.
				imgBitmap.compress(Bitmap.CompressFormat.JPEG, 80,bytes);
			}

			// get file name
			String md5Name = WEAEncryptUtils.md5(fileName);
			
			// get file object
			File file = WEAActivityHelper.getInstance().getImageFile(md5Name);
	

			// createNewFile returns false if the file already exists; the stream below then
			// truncates and overwrites it.
			file.createNewFile();
			FileOutputStream fo = new FileOutputStream(file);
			try {
			if(bSaveByDirectBytes) {
				fo.write(imgBytes);
			}
			else {
				fo.write(bytes.toByteArray());
			}
			} finally {
			// Closes the stream even if the write throws. That IOException still reaches the outer
			// catch and leaves bOK false.
			fo.close();
			}
			
			bOK = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
            if (bNeedRecycle) {
                if (imgBitmap != null) {
                	imgBitmap.recycle();
                }
            }
        }
		
		return bOK;
	}
}
