/*
 * Prepares local images for upload and posts them as multipart requests through the shared HTTP
 * client, reporting each step to an UploadListener. Most methods read the EXIF orientation and
 * decode the file near 593 px wide with zoomOriginalPic. They then scale and rotate it with
 * ImageTools.zoomBitmapByWidth, JPEG-encode it with Bitmap2Bytes, and send it with form fields and
 * a .jpg name from getFileName. While bytes are sent, progress goes to onUpadteProgress; then
 * onUploadResult or onUploadError fires, bitmaps are recycled in finally, and onCompleted usually
 * follows. uploadMultiImage repeats this for each image and can stop early.
 */
package com.selbemex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.selbemex.net.CustomMultipartEntity;
import com.selbemex.net.HttpClientAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageUploader {
    final String TAG = "ImageUploader";
    /**
     * Created on first use by getInstance; the class keeps no other mutable state.
     */
    private static ImageUploader mInstance = null;

    private ImageUploader() {


    }

    public enum ImageType {
        PNG, JPG, GIF,
    }

    public static ImageUploader getInstance() {

        if (mInstance == null) {
            mInstance = new ImageUploader();
        }

        return mInstance;

    }


    /**
     * 上传多张图片
     *
     * @param imgPaths
     * @param url
     * @param handID
     * @param UID
     */
    public void uploadMultiImage(ArrayList<String> imgPaths,
                                 String url, String handID, String UID, UploadListener uploadListener) {


        // Images are handled in list order. A failure on one image is reported through
        // onUploadError with that path, and the loop moves on to the next. A return of -1 from
        // onUploadResult ends the method before onCompleted.
        int size = imgPaths.size();

        // Declared outside the loop so finally can release them. The isRecycled checks matter
        // because a failure before reassignment in a later pass leaves that pass's already
        // recycled bitmaps in these variables.
        Bitmap finalUpBitmap = null;
        Bitmap tempOriginal = null;
        HashMap<String, String> paras = new HashMap<String, String>();

        // Kept outside the try so the catch can report which path failed.
        String imgPath = null;

        // For an empty list, size is 0 and rate becomes float infinity; the loop does not run and
        // onCompleted(0) is called.
        float rate = 1f / size;//每张图片占总进度的比例

        for (int i = 0; i < size; i++) {

            // Share of the total progress already finished before image i.
            final double ratet = 1.0 / size * i;

            try {
                imgPath = imgPaths.get(i);
                // Decodes about 593 px wide, then scales to exactly 593 and applies the EXIF
                // orientation read from the file.
                int degree = readPictureDegree(imgPath);
                tempOriginal = zoomOriginalPic(imgPath, 593);
                finalUpBitmap = ImageTools.zoomBitmapByWidth(tempOriginal, 593, degree);
                // The name is UID plus the current time in milliseconds; getFileName later adds
                // the .jpg ending.
                String fileName = UID + "_" + System.currentTimeMillis();
                // The map is reused for every image, so it is emptied before each image's fields
                // are put.
                paras.clear();
                paras.put("step_pic", fileName);
                paras.put("hand_id", handID);
                byte[] data = Bitmap2Bytes(finalUpBitmap);
                final int length = data.length;
                String result = HttpClientAdapter.getInstanceClient().uploadImage(data, getFileName(ImageType.JPG, fileName), url, paras, new CustomMultipartEntity.ProgressListener() {

                    @Override
                    public void transferred(long num) {
                        // Overall percentage is the finished images' share plus this image's share
                        // times the fraction of its bytes sent. Example: size 4, i 2, half sent
                        // gives (0.5 + 0.25 × 0.5) × 100 = 62.5.
                        final float progress = ((float) ratet + rate * num / length) * 100f;
                        uploadListener.onUpadteProgress(progress);
                    }
                });

                // This is the only method here that reads the value onUploadResult returns.
                int errCode = uploadListener.onUploadResult(result, i);
                if (errCode == -1) {
                    //出错直接结束方法
                    LogUtil.e(TAG, "收到-1返回值，结束方法");
                    // finally still runs before the return, so the bitmaps are recycled, but
                    // onCompleted is skipped.
                    return;
                }
            } catch (Exception e) {

                uploadListener.onUploadError(imgPath, i);
            } finally {
                if (finalUpBitmap != null && !finalUpBitmap.isRecycled()) {
                    finalUpBitmap.recycle();
                }
                if (tempOriginal != null && !tempOriginal.isRecycled()) {
                    tempOriginal.recycle();
                }
                System.gc();
            }

        }

        // Reports the list size whether or not each image succeeded.
        uploadListener.onCompleted(imgPaths.size());


    }


    /**
     * 上传单张图片,采用请求片段的方式
     *
     * @param imgPath
     * @param url
     * @param handID
     * @param UID
     */
    public void uploadSingleImage(String imgPath,
                                  String url, String handID, String UID, UploadListener uploadListener) {

        // Same steps as one pass of uploadMultiImage, with progress on a 0–100 scale for this
        // single file. onCompleted(1) sits in finally, so it follows success and failure alike.
        Bitmap finalUpBitmap = null;
        Bitmap tempOriginal = null;

        try {
            int degree = readPictureDegree(imgPath);
            tempOriginal = zoomOriginalPic(imgPath, 593);
            finalUpBitmap = ImageTools.zoomBitmapByWidth(tempOriginal, 593, degree);
            HashMap<String, String> paras = new HashMap<String, String>();
            String fileName = UID + "_" + System.currentTimeMillis();
            paras.put("step_pic", fileName);
            paras.put("hand_id", handID);
            byte[] data = Bitmap2Bytes(finalUpBitmap);
            final int length = data.length;
            String result = HttpClientAdapter.getInstanceClient().uploadImage(data, getFileName(ImageType.JPG, fileName), url, paras, new CustomMultipartEntity.ProgressListener() {

                @Override
                public void transferred(long num) {

                    // Example: 30,000 of 120,000 bytes sent gives 25.
                    final float progress = 100f * ((float) num / length);
                    uploadListener.onUpadteProgress(progress);


                }

            });

            // The code returned by the listener is not read here.
            uploadListener.onUploadResult(result, 0);
        } catch (Exception e) {

            uploadListener.onUploadError(imgPath, 0);
        } finally {

            if (finalUpBitmap != null && !finalUpBitmap.isRecycled()) {
                finalUpBitmap.recycle();
            }
            if (tempOriginal != null && !tempOriginal.isRecycled()) {
                tempOriginal.recycle();
            }
            System.gc();
            uploadListener.onCompleted(1);
        }


    }


    /**
     * 上传作品
     *
     * @param imgPath
     * @param url
     * @param handID
     */
    public void uploadOpus(String imgPath, String url, Boolean isFromGuide, Boolean isEdit, String classify_id, String handID, String opus_name,
                           String opus_content, UploadListener uploadListener) {

        // Form fields follow a fixed priority. isEdit sends handID as opus_id; otherwise
        // isFromGuide sends it as hand_id; otherwise it goes as c_id only when non-empty, together
        // with technics_id. subject and content are added in every case.
        Bitmap finalUpBitmap = null;
        Bitmap tempOriginal = null;
        try {
            HashMap<String, String> paras = new HashMap<String, String>();
            //上传作品文件的名称构成是handID+"_"+当前时间
            String fileName = handID+ "_" + System.currentTimeMillis();

            if (isEdit) {
                paras.put("opus_id", handID);
            } else if(isFromGuide) {
                //如果来自攻略,把攻略的hand_id传递过去
                paras.put("hand_id", handID);
            } else {
                //如果来自其他,可能包含c_id,也可能不包含c_id
                if (!TextUtils.isEmpty(handID)) {
                    paras.put("c_id", handID);
                }
                paras.put("technics_id", classify_id);
            }
            paras.put("subject", opus_name);
            paras.put("content", opus_content);

            String result = null;

            //如果是编辑,而且未更换封面地址,则上传其他参数
            if (isEdit && TextUtils.isEmpty(imgPath)) {
                // Edits that keep the old cover post only the fields, with no image work and no
                // progress callbacks.
                result = HttpClientAdapter.getInstanceClient().sendRequestByPost(url, paras);
            } else {
                //在编辑情况下,如果换了封面地址,或在非编辑情况下
                int degree = readPictureDegree(imgPath);
                tempOriginal = zoomOriginalPic(imgPath, 593);
                finalUpBitmap = ImageTools.zoomBitmapByWidth(tempOriginal, 593, degree);
                // The cover goes through the same decode, rotate and JPEG steps as step images.
                byte[] data = Bitmap2Bytes(finalUpBitmap);
                final int length = data.length;
                result = HttpClientAdapter.getInstanceClient().uploadImage(data, getFileName(ImageType.JPG, fileName), url, paras, new CustomMultipartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        final float progress = 100f * ((float) num / length);
                        uploadListener.onUpadteProgress(progress);
                    }
                });
            }

            uploadListener.onUploadResult(result, 0);
        } catch (Exception e) {

            // imgPath may be empty here when an edit without a new cover fails.
            uploadListener.onUploadError(imgPath, 0);
        } finally {

            if (finalUpBitmap != null && !finalUpBitmap.isRecycled()) {
                finalUpBitmap.recycle();
            }
            if (tempOriginal != null && !tempOriginal.isRecycled()) {
                tempOriginal.recycle();
            }
            System.gc();
            uploadListener.onCompleted(1);
        }


    }

    /**
     * Maps the type to its extension and appends it to name; each ImageType has a case, so ending
     * is always set.
     */
    private String getFileName(ImageType type, String name) {

        String ending = null;
        switch (type) {
            case JPG:
                ending = ".jpg";
                break;
            case GIF:
                ending = ".gif";
                break;
            case PNG:
                ending = ".png";
                break;

        }


        return name + ending;
    }


    /**
     * The first decode reads only the dimensions. The second decodes with inSampleSize set to
     * width / standardWidth, at least 1. The decoder rounds that down to a power of two, so a 4000
     * px file gives 6, decoded as 4, about 1000 px wide. A file narrower than standardWidth
     * decodes at full size.
     */
    public Bitmap zoomOriginalPic(String path, int standardWidth) throws Exception {
        // Empties the image loader's memory cache before the decode.
        ImageLoaderUtil.clearImageloaderMemory();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, opts);
        // outWidth is -1 when the bounds decode fails; -1 / 593 is 0, so the sample size falls
        // back to 1.
        int imageWidth = opts.outWidth;

        int scaleX = imageWidth / standardWidth;
        opts.inSampleSize = scaleX >= 1 ? scaleX : 1;
        opts.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, opts);

    }

    /**
     * Always JPEG at quality 60 whatever the source format; the upload methods name files with
     * .jpg to match.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        return baos.toByteArray();
    }

    /**
     * Callback contract for every upload method: progress as a 0–100 percentage, a result or an
     * error with the image index, and a completion count. The error carries a path or an empty
     * string. Only uploadMultiImage uses the int from onUploadResult, where -1 stops further
     * uploads.
     */
    public interface UploadListener {

        public void onUpadteProgress(double progress);

        public int onUploadResult(String result, int index);

        public void onUploadError(String errMsg, int index);

        public void onCompleted(int completedNum);

    }

    public interface UploadSingleImageListener {

        public void onUpdateProgress(double progress);

        public void onUploadResult(String result);

    }

    /**
     * 上传用户头像
     *
     * @param imgPath
     * @param upUrl
     */
    public void uploadUserHeader(String imgPath, String upUrl, final UploadListener uploadListener) {
        // Decodes the file at full resolution, with no downscaling or EXIF rotation, and posts it
        // with no form fields.
        Bitmap finalUpBitmap = null;
        try {
            // decodeFile returns null for an unreadable file; Bitmap2Bytes then throws, which
            // reaches onUploadError.
            finalUpBitmap = BitmapFactory.decodeFile(imgPath);
            String fileName = System.currentTimeMillis() + "";
            byte[] data = Bitmap2Bytes(finalUpBitmap);
            final int length = data.length;
            String result = HttpClientAdapter.getInstanceClient().uploadImage(data, getFileName(ImageType.JPG, fileName), upUrl, null, new CustomMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                    final float progress = 100f * ((float) num / length);
                    uploadListener.onUpadteProgress(progress);
                }
            });
            uploadListener.onUploadResult(result, 0);
        } catch (Exception e) {
            uploadListener.onUploadError(imgPath, 0);
        } finally {

            if (finalUpBitmap != null && !finalUpBitmap.isRecycled()) {
                finalUpBitmap.recycle();
            }
            System.gc();
            uploadListener.onCompleted(1);
        }
    }

    /**
     * 上传背景图片 (不处理进度)
     *
     * @param finalUpBitmap
     * @param upUrl
     * @param uploadListener
     */
    public void uploadUserHomeBg(Bitmap finalUpBitmap, String upUrl, final UploadListener uploadListener) {
        // Takes the caller's bitmap and recycles it in finally, so the caller must not draw or
        // reuse it afterwards. Progress is not reported, and errors pass an empty string since
        // there is no path.
        try {
            String fileName = System.currentTimeMillis() + "";
            byte[] data = Bitmap2Bytes(finalUpBitmap);
            String result = HttpClientAdapter.getInstanceClient().uploadImage(data, getFileName(ImageType.JPG, fileName), upUrl, null, new CustomMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                }
            });
            uploadListener.onUploadResult(result, 0);
        } catch (Exception e) {
            uploadListener.onUploadError("", 0);
        } finally {

            if (finalUpBitmap != null && !finalUpBitmap.isRecycled()) {
                finalUpBitmap.recycle();
            }
            System.gc();
            uploadListener.onCompleted(1);
        }
    }

    /**
     * 上传步骤图片
     *
     * @param step     当前正在上传第几步图片
     * @param imgPath
     * @param url
     * @param handID
     * @param UID
     * @param uploadListener
     */
    public void uploadSingleImage(int step, String imgPath,
                                  String url, String handID, String UID, UploadListener uploadListener) {
        // Like the other uploadSingleImage, but also sends the step number as a form field and
        // logs each progress value.
        Bitmap finalUpBitmap = null;
        Bitmap tempOriginal = null;
        try {
            tempOriginal = zoomOriginalPic(imgPath, 593);
            int degree = readPictureDegree(imgPath);
            finalUpBitmap = ImageTools.zoomBitmapByWidth(tempOriginal, 593, degree);
            String fileName = UID + "_" + System.currentTimeMillis();
            HashMap<String, String> paras = new HashMap<String, String>();
            paras.put("step_pic", fileName);
            paras.put("hand_id", handID);
            paras.put("step", step + "");
            byte[] data = Bitmap2Bytes(finalUpBitmap);
            final int length = data.length;
            String result = HttpClientAdapter.getInstanceClient().uploadImage(data, getFileName(ImageType.JPG, fileName), url, paras, new CustomMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                    final float progress = 100f * ((float) num / length);
                    uploadListener.onUpadteProgress(progress);
                    LogUtil.i(TAG, progress + "");
                }
            });
            uploadListener.onUploadResult(result, 0);
        } catch (Exception e) {
            uploadListener.onUploadError(imgPath, 0);
        } finally {
            if (finalUpBitmap != null && !finalUpBitmap.isRecycled()) {
                finalUpBitmap.recycle();
            }
            if (tempOriginal != null && !tempOriginal.isRecycled()) {
                tempOriginal.recycle();
            }
            System.gc();
            //完成步骤的加1,成功失败都要加
            uploadListener.onCompleted(1);
        }
    }

    /**
     * 采用系统方法获取图片的旋转角度方法
     * 针对图片在经过zoom之后会清除旋转角度的问题
     *
     * @param path
     * @return
     */
    public static int readPictureDegree(String path) {
        // Maps the EXIF orientation tag to the angle passed to zoomBitmapByWidth. A missing tag,
        // any mirrored orientation or an IOException while reading gives 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                // 方向正常，不需要角度调整
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                // 需要旋转 90 度
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                // 需要旋转 180 度
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                // 需要旋转 270 度
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
