/*
 * Produces bitmaps for a QR result screen and saves them to the device gallery. createQRCode
 * encodes text on a TaskScheduler task and publishes the bitmap through qrcodeMutableLiveData, or
 * null when encoding fails. createBitmapFromView captures a view once it has been laid out and
 * publishes the capture through viewMutableLiveData, each wrapped in a OneTimeEvent. saveImage
 * writes a JPEG at quality 100 into a DCIM subfolder, through MediaStore from Android 10 (Q) and
 * by direct file write on older releases, and any failure only prints a stack trace.
 */
package com.xx.wf.ui.qr.result

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.annotation.RequiresApi
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xx.wf.common.setValueOnMain
import com.xx.wf.common.asynctask.TaskScheduler
import com.xx.wf.common.utils.OneTimeEvent
import qrcode.QrCodeEncoder
import viewshot.cekrekToBitmap
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class QRResultViewModel: ViewModel() {
    /**
     * A null value signals that encoding failed, so observers can tell a failed encode apart from
     * a successful one.
     */
    val qrcodeMutableLiveData = MutableLiveData<OneTimeEvent<Bitmap>?>()
    /**
     * Carries view captures only; this path never posts null.
     */
    val viewMutableLiveData = MutableLiveData<OneTimeEvent<Bitmap>>()

    /**
     * 创建QRCode
     */
    fun createQRCode(data: String, widthPix: Int) {
        // Encoding runs off the calling thread, so results are delivered through setValueOnMain
        // rather than by setting the value from the task.
        TaskScheduler.execute {
            val bitmap = QrCodeEncoder.encode(data, widthPix)
            if (bitmap != null) {
                qrcodeMutableLiveData.setValueOnMain(OneTimeEvent(bitmap))
            } else {
                qrcodeMutableLiveData.setValueOnMain(null)
            }
        }
    }

    fun createBitmapFromView(context: Activity, view: View) {
        // Posting defers the capture until the view's queue runs, after pending layout, so the
        // width and height read by ViewSizeConfigurator are not still zero.
        view.post {
            val bitmap = view.cekrekToBitmap(ViewSizeConfigurator(view))
            viewMutableLiveData.setValueOnMain(OneTimeEvent(bitmap))
        }
    }

    /**
     * A null bitmap is ignored without any feedback; the split at Q matters because RELATIVE_PATH
     * and IS_PENDING only exist from that release.
     */
    fun saveImage(context: Activity, bitmap: Bitmap?) {
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImageOnAboveAndroidQ(context, bitmap);
            } else {
                saveImageOnUnderAndroidQ(context, bitmap);
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveImageOnAboveAndroidQ(activity: Activity, bm: Bitmap) {
        // The millisecond timestamp keeps names distinct for saves made in different milliseconds.
        val fileName = "${System.currentTimeMillis()}_qr.jpeg";
        val contentValues = ContentValues();
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Lumora");
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // IS_PENDING 1 hides the new entry from other apps while bytes are still being written; it
        // is cleared at the end of a successful write.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        //获取集合
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        //获取ContentResolver
        val contentResolver = activity.contentResolver;
        // insert can return null, in which case nothing is written and no error is reported.
        val insertUri = contentResolver.insert(collection, contentValues);
        try {
            //如果insertUri为空，不保存图片
            insertUri?.let { uri ->
                //设置输出流并保存图片
                val parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "w", null)
                parcelFileDescriptor?.let {
                    val fileOutputStream = FileOutputStream(parcelFileDescriptor.fileDescriptor)
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                    fileOutputStream.close()
                    //保存图片后取消待定状态
                    contentValues.clear()
                    // contentValues is cleared first so the update changes only IS_PENDING instead
                    // of re-sending path, name and type.
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    contentResolver.update(uri, contentValues, null, null)
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            // Catching Exception last means any failure, including ones thrown by compress or
            // update, ends the save after printing the trace.
            e.printStackTrace()
        }
    }

    /**
     * Writes straight into the public external storage DCIM tree, which on these releases needs
     * storage write permission.
     */
    private fun saveImageOnUnderAndroidQ(activity: Activity, bm: Bitmap) {
        val fileName = "${System.currentTimeMillis()}_Lumora.jpeg";
        val extraPath = Environment.getExternalStorageDirectory().absolutePath + "/DCIM/Lumora"
        val extraFile = File(extraPath)
        // mkdirs also creates missing parents; if the folder still cannot be made, createNewFile
        // throws an IOException that is caught below.
        if (!extraFile.exists()) {
            extraFile.mkdirs()
        }
        try {
            val file = File("$extraFile/$fileName")
            file.createNewFile()
            val fos = FileOutputStream(file)
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.close()
            //保存文件后刷新相册
            activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
