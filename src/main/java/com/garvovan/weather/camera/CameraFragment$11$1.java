package com.garvovan.weather.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.garvovan.weather.d.CameraUtils;

/**
 * Decodes and rotates the captured JPEG off the UI thread, then shows the result in the edit
 * panel.
 */
class CameraFragment$11$1 extends AsyncTask<Void, Void, Void> {
    final CameraFragment$11 callback;
    final byte[] jpegData;
    Bitmap photo;

    CameraFragment$11$1(CameraFragment$11 pictureCallback, byte[] data) {
        this.callback = pictureCallback;
        this.jpegData = data;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return processPhoto(voids);
    }

    @Override
    protected void onPostExecute(Void v) {
        showPhoto(v);
    }

    protected Void processPhoto(Void... voids) {
        // Recycles an earlier bitmap held by this task before replacing it.
        if (this.photo != null) {
            this.photo.recycle();
        }
        this.photo = rotateBitmap(decodeJpeg(this.jpegData));
        return null;
    }

    protected void showPhoto(Void v) {
        super.onPostExecute(v);
        // The fragment may have been detached while decoding; its views are then left alone and
        // capturing stays true.
        if (this.callback.fragment.isAdded()) {
            this.callback.fragment.showEditPanel();
            this.callback.fragment.previewImage.setVisibility(0);
            this.callback.fragment.previewImage.setImageBitmap(this.photo);
            this.callback.fragment.capturing = false;
        }
    }

    protected Bitmap decodeJpeg(byte[] data) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes at half width and height, a quarter of the pixels; for example, 4000x3000
        // becomes 2000x1500.
        opts.inSampleSize = 2;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    protected Bitmap rotateBitmap(Bitmap bitmap) {
        // The last argument, true, filters pixels while the matrix rotates and mirrors.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), buildRotationMatrix(), true);
    }

    protected Matrix buildRotationMatrix() {
        Matrix matrix = new Matrix();
        if (this.callback.fragment.useFrontCamera) {
            // Front camera pictures are mirrored horizontally before rotating.
            Matrix mirror = new Matrix();
            mirror.setValues(new float[]{-1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f});
            matrix.postConcat(mirror);
            matrix.postRotate(CameraUtils.getDisplayOrientation(this.callback.fragment.useFrontCamera, this.callback.fragment.displayRotation));
        } else {
            // The back camera gets the same rotation with no mirror step.
            matrix.postRotate(CameraUtils.getDisplayOrientation(this.callback.fragment.useFrontCamera, this.callback.fragment.displayRotation));
        }
        return matrix;
    }
}
