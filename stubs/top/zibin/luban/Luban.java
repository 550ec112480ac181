// Small replacement for the Luban picture compressor (top.zibin.luban, not served): with(context)
// .load(picture path).setTargetDir(dir).setCompressListener(listener).launch() writes a
// scaled-down copy of the picture into the target dir on a worker thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The copy keeps the picture's base name; PNG stays PNG, everything else is written as JPEG
 * (".jpeg" keeps its suffix, any other suffix becomes ".jpg"). The listener is called on the main
 * thread.
 */
public class Luban {
    /**
     * The longer side of the copy is halved until it is at most this many pixels.
     */
    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 80;

    private Context mContext;
    private String mPath;
    private String mTargetDir;
    private OnCompressListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Luban(Context context) {
        mContext = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        mPath = path;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        mTargetDir = targetDir;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launch() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onStart();
            }
        });
        new Thread() {
            @Override
            public void run() {
                try {
                    final File file = compress();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSuccess(file);
                        }
                    });
                } catch (final Throwable t) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(t);
                        }
                    });
                }
            }
        }.start();
    }

    private File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longSide / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(mPath, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + mPath);
        }

        File dir = new File(mTargetDir);
        dir.mkdirs();
        String name = new File(mPath).getName();
        int dot = name.lastIndexOf('.');
        String baseName = dot > 0 ? name.substring(0, dot) : name;
        String suffix = dot > 0 ? name.substring(dot).toLowerCase() : "";
        boolean png = ".png".equals(suffix);
        File target = new File(dir, baseName + (png || ".jpeg".equals(suffix) ? suffix : ".jpg"));
        FileOutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }
}
