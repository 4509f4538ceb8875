/*
 * Downloads an update APK with the system DownloadManager and opens the package installer on it.
 * downloadApk saves the file to the public Downloads folder, keeps the download ID in object-wide
 * state, and registers a receiver for completion broadcasts. On the matching broadcast, the
 * receiver checks the status, resolves the local file, maps it to a FileProvider URI and calls
 * installApk. Only one download is tracked at a time.
 */
package com.norvonix.android.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log

import androidx.core.content.FileProvider

import java.io.File

/**
 * APK 下载与安装工具类
 */
object ApkInstaller {

    private const val TAG = "NorvoNix.ApkInstaller"

    /**
     * ID of the tracked download, or -1 when there is none. It is shared across calls because the
     * object is a singleton.
     */
    private var currentDownloadId: Long = -1L

    /**
     * 使用 DownloadManager 下载 APK 并自动安装
     *
     * @param context 上下文
     * @param downloadUrl APK 下载地址
     * @param version 版本号（用于文件名）
     * @param onComplete 下载完成回调
     */
    fun downloadApk(
        context: Context,
        downloadUrl: String,
        version: String,
        onComplete: ((Uri) -> Unit)? = null
    ) {
        val fileName = "NorvoNix-${version}.apk"
        Log.i(TAG, "开始下载 APK: $downloadUrl -> $fileName")

        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // A new request cancels and removes the previously tracked download, so only one is
        // active.
        if (currentDownloadId != -1L) {
            downloadManager.remove(currentDownloadId)
        }

        val request = DownloadManager.Request(Uri.parse(downloadUrl)).apply {
            setTitle("NorvoNix 更新")
            setDescription("正在下载 v${version} ...")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            setMimeType("application/vnd.android.package-archive")
        }

        currentDownloadId = downloadManager.enqueue(request)
        // Captured in a local so the receiver compares against this request's ID, even if
        // currentDownloadId changes later.
        val downloadId = currentDownloadId
        Log.i(TAG, "下载任务已加入队列: downloadId=$currentDownloadId")

        val onCompleteReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                // The broadcast fires for every DownloadManager download, so broadcasts for other
                // downloads are ignored.
                if (id != downloadId) return

                Log.i(TAG, "下载完成: downloadId=$id")
                // Unregistering on the first match makes the receiver one-shot.
                ctx.unregisterReceiver(this)

                val query = DownloadManager.Query().setFilterById(id)
                val cursor = downloadManager.query(query)
                if (cursor.moveToFirst()) {
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        val localUriString = cursor.getString(
                            cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                        )
                        Log.i(TAG, "下载成功: $localUriString")
                        // The path of the local URI gives the file that is handed to FileProvider.
                        val apkFile = Uri.parse(localUriString).path!!.let(::File)
                        val apkUri = FileProvider.getUriForFile(
                            ctx, "${ctx.packageName}.fileprovider", apkFile
                        )
                        // The callback receives the content URI before installation starts.
                        onComplete?.invoke(apkUri)
                        installApk(ctx, apkFile)
                    } else {
                        Log.e(TAG, "下载失败，状态: $status")
                    }
                }
                cursor.close()
                // Cleared whatever the status, so the next call has nothing to remove.
                currentDownloadId = -1L
            }
        }

        // From Android 13 the registration takes an export flag; earlier versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                onCompleteReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                Context.RECEIVER_EXPORTED
            )
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            context.registerReceiver(
                onCompleteReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
        }
    }

    /**
     * 触发 APK 安装
     */
    fun installApk(context: Context, apkFile: File) {
        Log.i(TAG, "触发 APK 安装: ${apkFile.absolutePath}")
        val apkUri = FileProvider.getUriForFile(
            context, "${context.packageName}.fileprovider", apkFile
        )
        val installIntent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The read grant lets the installer open the FileProvider URI, and NEW_TASK allows
            // starting from a non-activity context.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(installIntent)
    }
}
