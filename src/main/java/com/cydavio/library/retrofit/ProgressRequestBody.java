/*
 * OkHttp request body that streams a file in 2048-byte chunks and reports the percent uploaded to
 * a callback after each chunk.
 */
package com.cydavio.library.retrofit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

@SuppressWarnings("unused")
public class ProgressRequestBody extends RequestBody {
    private static final int DEFAULT_BUFFER_SIZE = 2048;
    private File mFile;
    private String mPath;
    private UploadCallbacks mListener;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();
    }

    public ProgressRequestBody(final File file, final UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);
                // Long integer division happens before the float conversion, so the value is
                // already whole: 2048 of 5000 bytes gives 204800 / 5000 = 40.
                float per = 100 * uploaded / fileLength;
                mListener.onProgressUpdate((int) per);
            }
        } catch (IOException e) {
            // The listener is told of the failure, then the exception is rethrown so OkHttp still
            // fails the call; finally closes the stream in both cases.
            mListener.onError();
            throw e;
        } finally {
            in.close();
        }
    }
}
