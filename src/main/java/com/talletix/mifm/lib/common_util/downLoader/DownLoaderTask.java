/*
 * Downloads a URL into a file under a given directory on a background thread, and reports progress
 * and the outcome to a DownLoaderCallBack on the UI thread. download takes the file name from
 * setFileName or from the Content-Disposition header, and can append the content length to it. It
 * refuses names already in the shared DownLoaderInfo list or that resolve outside the directory,
 * then streams the body through copy into a ProgressReportingOutputStream. Each write on that
 * stream adds to mProgress and publishes it, and onPostExecute maps the result code to onSuccess
 * or onFail. setFileName and setIsSaveLength take effect only if called before the task is
 * executed.
 */
package com.talletix.mifm.lib.common_util.downLoader;

import android.content.Context;
import android.os.AsyncTask;

import com.talletix.mifm.lib.common_util.R;
import com.talletix.mifm.lib.common_util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownLoaderTask extends AsyncTask<Void, Integer, Integer> {

    public static final String TAG = "DownLoaderTask";
    /**
     * Used for both the connect and read timeouts, in milliseconds.
     */
    private static final int TIME_OUT_DEFA = 30 * 1000;
    private static final int DOWNLOAD_FAIL = 10;
    private static final int DOWNLOAD_SUCCESS = 11;
    private static final int SPACE_INSUFFICIENT = 101;//空间不足
    private final Context mContext;
    private final String DownLoadURL;
    private final String outPath;
    private final DownLoaderCallBack callback;
    /**
     * Failure message passed to onFail; the value "DownLoading" also marks a name owned by another
     * task.
     */
    private String reason = "";
    /**
     * Bytes written so far, increased on the background thread by the output stream and read in
     * onProgressUpdate.
     */
    private int mProgress = 0;
    /**
     * Taken from Content-Length; -1 when the server sends none, which makes progress report raw
     * byte counts instead of a percentage.
     */
    private int mFileLength;
    private String mFileName;
    private File mFile;
    /**
     * When true, the length is appended to the file name, and an existing file of that length
     * counts as already downloaded.
     */
    private boolean isLength = false;
    private ProgressReportingOutputStream mOutputStream;

    public DownLoaderTask(Context mContext, String DownLoadURL, String outPath,
                          DownLoaderCallBack callback) {
        super();
        this.mContext = mContext;
        this.DownLoadURL = DownLoadURL;
        this.outPath = outPath;
        this.callback = callback;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public void setIsSaveLength(boolean isLength) {
        this.isLength = isLength;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return download();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        if (callback == null)
            return;

        // Progress is computed from mProgress rather than from the published values. The
        // multiplication is done in long because counts above about 21 MB times 100 would overflow
        // an int; for example, 4096 of 8192 bytes gives 50.
        if (mFileLength > 0) {
            callback.onProgress((int) ((mProgress * 100L) / mFileLength));
        } else {
            callback.onProgress(mProgress);
        }

    }

    @Override
    protected void onPostExecute(Integer result) {
        // A "DownLoading" failure means another task put this name in the list, so the entry must
        // stay until that task finishes.
        if (!"DownLoading".equals(reason)) {
            DownLoaderInfo.downloadlist.remove(mFileName);
        }
        if (callback != null) {
            switch (result) {
                case DOWNLOAD_FAIL:
                    callback.onFail(reason);
                    break;

                case DOWNLOAD_SUCCESS:
                    callback.onSuccess(mFile.getPath());
                    break;
                case SPACE_INSUFFICIENT:
                    callback.onFail(mContext
                            .getString(R.string.space_insufficient));
                    break;
                default:
                    break;
            }
        }


    }

    private int download() {
        try {

            URL url = new URL(StringUtil.URLEncodeCH(DownLoadURL, "UTF-8"));
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(TIME_OUT_DEFA);
            connection.setReadTimeout(TIME_OUT_DEFA);
            // getContentLength opens the connection, which is why the timeouts are set first.
            mFileLength = connection.getContentLength();
            if (StringUtil.isEmpty(mFileName)) {
                mFileName = connection.getHeaderField("Content-Disposition");

                if (StringUtil.isEmpty(mFileName)) {
                    reason = mContext.getString(R.string.download_fail_nofilename);
                    return DOWNLOAD_FAIL;
                }

                // "attachment; filename=a.mp3" becomes "a.mp3"; everything after "filename=" is
                // kept, without quotes.
                int nameIndex = mFileName.indexOf("filename=");
                if (nameIndex < 0) {
                    reason = mContext.getString(R.string.download_fail_nofilename);
                    return DOWNLOAD_FAIL;
                }
                mFileName = mFileName.substring(nameIndex + 9).replace("\"", "");
            }
            // For example, a.mp3 with length 1024 becomes a.mp3_1024, so downloads of different
            // sizes do not share a name.
            if (isLength && mFileLength > 0) {
                mFileName = mFileName + "_" + mFileLength;
            }
            // A name already in the list is being written by another task; failing here keeps two
            // tasks off the same file.
            if (DownLoaderInfo.downloadlist.contains(mFileName)) {
                reason = "DownLoading";
                return DOWNLOAD_FAIL;
            }

            mFile = new File(outPath);

            if (!mFile.exists()) {
                if (!mFile.mkdirs()) {
                    reason = "directory was created failure";
                    return DOWNLOAD_FAIL;
                }
            }
            mFile = new File(outPath, mFileName);
            // The name can come from the server, so it is resolved against the directory and
            // rejected unless its canonical path stays inside it; a name such as ../x fails here.
            // The separator is appended so that a sibling directory such as out2 does not pass as
            // lying under out.
            String basePath = new File(outPath).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!mFile.getCanonicalPath().startsWith(basePath)) {
                reason = mContext.getString(R.string.No_Create_File);
                return DOWNLOAD_FAIL;
            }
            if (mFile.exists()) {
                // an existing file of the expected length is taken as already downloaded
                if (isLength && mFileLength == mFile.length()) {
                    return DOWNLOAD_SUCCESS;
                }
            } else if (!mFile.createNewFile()) {
                reason = mContext.getString(R.string.No_Create_File);
                return DOWNLOAD_FAIL;
            }

            // Opening the stream truncates any existing file, so a file that failed the length
            // check is downloaded again from the start.
            mOutputStream = new ProgressReportingOutputStream(mFile);
            publishProgress(0);
            // The name is registered only after every check has passed, so early failures leave
            // the shared list untouched.
            DownLoaderInfo.downloadlist.add(mFileName);
            // copy returns the bytes read even when a read fails partway, so with a known length a
            // short body ends in DOWNLOAD_FAIL through the check below.
            int response = copy(connection.getInputStream(), mOutputStream);

            // With a known length every byte must arrive. A zero or unknown length accepts any
            // non-empty body.
            if ((mFileLength > 0 && response == mFileLength)
                    || (mFileLength <= 0 && response > 0)) {
                return DOWNLOAD_SUCCESS;
            } else {
                return DOWNLOAD_FAIL;
            }

        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before IOException because it is a subclass; each
            // catch sets a fixed reason naming the exception kind.
            e.printStackTrace();
            reason = "FileNotFoundException";
            return DOWNLOAD_FAIL;
        } catch (IOException e) {
            e.printStackTrace();
            reason = "IOException";
            return DOWNLOAD_FAIL;
        } catch (Exception e) {
            e.printStackTrace();
            reason = "Exception";
            return DOWNLOAD_FAIL;

        } finally {
            try {
                // mOutputStream stays null on every return before the stream is opened, so only a
                // created stream is closed here.
                if (mOutputStream != null) {
                    mOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Copies in 8 KB chunks and returns the number of bytes written. An IOException ends the copy,
     * is logged, and the partial count is returned. Both streams are closed here.
     */
    private int copy(InputStream input, OutputStream output) {
        byte[] buffer = new byte[1024 * 8];
        BufferedInputStream in = new BufferedInputStream(input, 1024 * 8);
        BufferedOutputStream out = new BufferedOutputStream(output, 1024 * 8);
        int count = 0, n;
        try {
            while ((n = in.read(buffer, 0, 1024 * 8)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }


    /**
     * Counts bytes as the buffered stream hands them to the file, so progress advances roughly one
     * 8 KB buffer at a time.
     */
    private final class ProgressReportingOutputStream extends
            FileOutputStream {

        ProgressReportingOutputStream(File file)
                throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount)
                throws IOException {
            super.write(buffer, byteOffset, byteCount);
            mProgress += byteCount;
            // Each call queues an onProgressUpdate, which reads mProgress when delivered rather
            // than this value.
            publishProgress(mProgress);
        }

    }
}
