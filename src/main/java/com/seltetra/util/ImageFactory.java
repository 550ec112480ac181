/*
 * Loads, downsamples, re-encodes and saves images as JPEG files. Decoding goes through getBitmap
 * at full size, or through the two ratio methods, which first read only the bounds, derive an
 * inSampleSize from the longer side against a max width or height, then decode again at that
 * sample. Saving goes through storeImage at quality 100, or through compressAndGenImage, which
 * lowers the quality in steps of 10 until the result fits a size limit in KB. The path-based
 * helpers chain these steps and can then delete the source file, and no state is kept between
 * calls.
 */
package com.seltetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * 客户端处理图片相关操作
 */
public class ImageFactory {

	/**
	 * 基本的从文件路径获得图片的方法 重写版本
	 * 
	 * @param srcPath
	 * @return
	 */
	public Bitmap getBitmap(String srcPath) {
		// Decodes at full resolution (sample 1); RGB_565 stores 2 bytes per pixel and drops alpha,
		// so it takes half the memory of ARGB_8888. decodeFile returns null when the file can't be
		// decoded.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = false;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;
		newOpts.inSampleSize = 1;
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	/**
	 * 将bitmap保存到文件
	 * 
	 * @param bitmap
	 * @param pathName
	 * @throws FileNotFoundException
	 */
	public void storeImage(Bitmap bitmap, String pathName) throws FileNotFoundException {
		// A missing directory or an unwritable path throws here, before any encoding; a failure
		// while closing is only printed, so the caller never sees it.
		FileOutputStream out = new FileOutputStream(pathName);
		try {
			// JPEG图片也是压缩成100
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通过路径得到bitmap，先用option获取原始图片大小，然后计算压缩大小，再通过压缩大小进行取
	 * 
	 * @param srcPath
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public Bitmap ratio(String srcPath, float maxWidth, float maxHeight) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设为true
		newOpts.inJustDecodeBounds = true;
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		// These sizes come from the bounds-only pass above; the options object is then reused for
		// the real decode.
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int widthSample = 1, heightSample = 1;
		// Only the longer side is tested; a square image is tested on both sides. Example:
		// 4000x3000 with maxWidth 1080 gives 3.70, rounded half-up to 4.
		if (w >= h && w > maxWidth) {
			float widthRatio = newOpts.outWidth / maxWidth;
			widthSample = new BigDecimal(widthRatio).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		}
		// Height case: 3000x4000 with maxHeight 1920 gives 2.08, rounded to 2; the larger of the
		// two samples is the one used.
		if (w <= h && h > maxHeight) {
			float heightRatio = newOpts.outHeight / maxHeight;
			heightSample = new BigDecimal(heightRatio).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		}
		// 这里设置比例，
		int sampleSize = widthSample > heightSample ? widthSample : heightSample;
		newOpts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
		// Second pass decodes the pixels at the chosen sample with the same options, still in
		// RGB_565.
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

    /**
     * 按最大宽高缩放图片
     *
     * @param bitmap
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public Bitmap ratio(Bitmap bitmap, float maxWidth, float maxHeight) {
        // The bitmap is encoded to JPEG in memory so that it can be decoded again with a sample
        // size.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // Because of the integer division, the quality-50 re-encode only happens from 1025 KB
        // (1,049,600 bytes) up.
        if ((baos.toByteArray().length / 1024) > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设为true
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;//设置位图的像素格式为RGB_565
        // This bounds-only decode leaves bm null and uses up the stream, so the second decode
        // builds a fresh stream over the same bytes.
        Bitmap bm = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int sampleSize = 1;
        //缩放图片比例大于1时，才进行缩放
        if (w>=h && w > maxWidth) {
            // Truncates instead of rounding: 3000 wide with maxWidth 1080 gives 2.77, so the
            // sample is 2.
            sampleSize = (int) (newOpts.outWidth / maxWidth);
        } else if (w<=h && h > maxHeight) {//缩放图片比例大于1时，才进行缩放
            sampleSize = (int) (newOpts.outHeight / maxHeight);
        }
        newOpts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        bm = BitmapFactory.decodeStream(new ByteArrayInputStream(baos
                .toByteArray()), null, newOpts);
        return bm;
    }

	/**
	 * 质量压缩方法
	 * 
	 * @param targetBitmap
	 * @param pathName
	 * @throws IOException
	 */
	public void compressAndGenImage(Bitmap targetBitmap, String pathName, int maxSize) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Current JPEG quality, stepping 100, 90, ..., 0, so there are at most ten re-encodes
		// after the first.
		int options = 100;
		targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		// 循环判断如果压缩后图片是否大于maxSize,大于继续压缩，质量最低降到0
		while (baos.toByteArray().length / 1024 > maxSize && options > 0) {
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			targetBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		// The last encoding is written even if it is still over maxSize at quality 0. Sizes
		// compare in whole KB, so with maxSize 200 up to 205,823 bytes passes.
		FileOutputStream fos = new FileOutputStream(pathName);
		fos.write(baos.toByteArray());
		fos.flush();
		fos.close();
	}

	/**
	 * 通过文件方式进行图片压缩，并且生成目标文件
	 * 
	 * @param srcPath
	 * @param pathName
	 * @throws IOException
	 */
	public void compressAndGenImage(String srcPath, String pathName, int maxSize, boolean isDel) throws IOException {
		// The image is decoded at full size, with no downsampling, before the quality loop; an
		// IOException from the write skips the delete, so the source is removed only after the
		// output is written.
		Bitmap targetBitmap = getBitmap(srcPath);
		compressAndGenImage(targetBitmap, pathName, maxSize);
		if (isDel) {
			File file = new File(srcPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 通过转换图片的大小进行，进行缩略图的生成
	 * 
	 * @param targetBitmap
	 * @param pathName
	 * @throws FileNotFoundException
	 */
	public void ratioAndGenThumb(Bitmap targetBitmap, String pathName, float maxWidth, float maxHeight)
			throws FileNotFoundException {
		// The thumbnail is saved at quality 100 with no size limit.
		targetBitmap = ratio(targetBitmap, maxWidth, maxHeight);
		storeImage(targetBitmap, pathName);
	}

	/**
	 * 通过转换图片的大小进行，进行缩略图的生成
	 * 
	 * @param srcPath
	 * @param thumbPath
	 * @throws FileNotFoundException
	 */
	public void ratioAndGenThumb(String srcPath, String thumbPath, float maxWidth, float maxHeight, boolean isDel)
			throws FileNotFoundException {
		// Downsampling happens while decoding from the file, so the full-size image is never
		// loaded; the source is deleted only after storeImage returns.
		Bitmap bitmap = ratio(srcPath, maxWidth, maxHeight);
		storeImage(bitmap, thumbPath);
		if (isDel) {
			File file = new File(srcPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
