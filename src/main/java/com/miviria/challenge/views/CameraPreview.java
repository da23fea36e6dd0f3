/*
 * Shows a live camera preview on a SurfaceView using the legacy android.hardware.Camera API.
 * onMeasure picks a supported preview size close to the view's size and makes the view's height
 * equal its width times the preview's long-to-short ratio. Whenever the surface changes,
 * startCamera reopens the camera by id, binds it to this surface, and applies focus, preview size
 * and picture size. startCamera uses the preview size stored by onMeasure, so a measure pass must
 * happen before it. The camera is released when the surface is destroyed or when stopCamera is
 * called.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.miviria.challenge.R;

import java.io.IOException;
import java.util.List;

/** A basic Camera preview class */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{

    private SurfaceHolder surfaceHolder;

    private Camera mCamera;
    private List<Camera.Size> mSupportedPreviewSizes;
    private Camera.Size mPreviewSize;

    // Camera properties
    private int pictureWidth;
    private int pictureHeight;
    /**
     * This id is used to reopen the camera each time the surface changes.
     */
    private int currentCameraId = 0;

    public CameraPreview(Context context, Camera camera, int cameraId)
    {
        super(context);
        mCamera = camera;
        this.currentCameraId = cameraId;

        // The camera passed in must be non-null to read these sizes. The list is read again in
        // startCamera.
        mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        // startCamera releases any current camera first, so each surface change reopens the camera
        // and restarts the preview.
        startCamera(currentCameraId);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (mCamera != null)
        {
            // The preview is stopped before the camera is released. Clearing the field makes later
            // stopCamera calls skip it.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Height follows the width scaled by the preview's long/short side ratio
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // These keep the resolved size for getOptimalWidth and getOptimalHeight, even though the
        // height actually set below can differ.
        pictureWidth = width;
        pictureHeight = height;

        if (mSupportedPreviewSizes != null)
        {
            mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, width, height);
        }

        // The ratio is at least 1 in either orientation. A 1920x1080 preview gives about 1.78, so
        // a view 1080 pixels wide is measured about 1920 pixels tall.
        float ratio;
        if (mPreviewSize.height >= mPreviewSize.width) ratio = (float) mPreviewSize.height / (float) mPreviewSize.width;
        else ratio = (float) mPreviewSize.width / (float) mPreviewSize.height;

        setMeasuredDimension(width, (int) (width * ratio));
    }

    public void startCamera(int cameraId)
    {
        // Any camera this view still holds is released before a camera is opened again by id.
        stopCamera();

        try
        {
            mCamera = Camera.open(cameraId);
        }
        catch (Exception e)
        {
            // If opening fails, a toast is shown and the method returns with mCamera left null.
            Toast.makeText(getContext(), getContext().getString(R.string.camera_not_available), Toast.LENGTH_LONG)
                    .show();
            return;
        }

        try
        {
            mCamera.setPreviewDisplay(surfaceHolder);
            // The display is always rotated a fixed 90 degrees.
            mCamera.setDisplayOrientation(90);

            Camera.Parameters parameters = mCamera.getParameters();

            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, camInfo);

            // Use continuous picture focus when it is supported
            List<String> allowedFocusModes = parameters.getSupportedFocusModes();
            for (int i = 0; i < allowedFocusModes.size(); i++)
            {
                if (TextUtils.equals(allowedFocusModes.get(i), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
            // Uses the preview size that onMeasure chose.
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            // This ratio is width over height, so 1920x1080 gives about 1.78.
            double previewRatio = mPreviewSize.width / (double) mPreviewSize.height;
            double minPreviewRatio = 0.1;

            // Pick the picture size with a matching aspect ratio closest to the preview size
            double minDiff = Double.MAX_VALUE;
            for (Camera.Size size : parameters.getSupportedPictureSizes())
            {
                double sizeRatio = size.width / (double) size.height;
                double ratioDiff = sizeRatio - previewRatio;
                // A picture size qualifies only if its ratio is within 0.1 of the preview's. Among
                // the qualifying sizes, the smallest summed width and height difference wins. A
                // 4000x3000 size, with ratio 1.33, is skipped against a 1.78 preview. If no size
                // qualifies, the picture size stays at the camera's current setting.
                if (Math.abs(ratioDiff) < minPreviewRatio)
                {
                    if (Math.abs(size.width - mPreviewSize.width) + Math.abs(size.height - mPreviewSize.height) < minDiff)
                    {
                        parameters.setPictureSize(size.width, size.height);
                        minDiff = Math.abs(size.width - mPreviewSize.width) + Math.abs(size.height - mPreviewSize.height);
                    }
                }
            }

            // The focus and size changes only take effect once they are applied here, and the
            // preview starts after that.
            mCamera.setParameters(parameters);
            mCamera.startPreview();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void stopCamera()
    {
        if (mCamera != null)
        {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * A size qualifies when its height-over-width ratio is within 0.1 of h/w, and the qualifying
     * size whose height is nearest h is chosen. For w=1000 and h=600 (ratio 0.6), 1280x720
     * (0.5625) qualifies but 640x480 (0.75) does not. If nothing qualifies, the size with the
     * nearest height is chosen, whatever its ratio.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h)
    {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) h / w;

        // A null list returns null. An empty list also ends with null, because neither loop runs.
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes)
        {
            double ratio = (double) size.height / size.width;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - h) < minDiff)
            {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the
        // requirement
        if (optimalSize == null)
        {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes)
            {
                if (Math.abs(size.height - h) < minDiff)
                {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    public Camera getCamera()
    {
        return mCamera;
    }

    /**
     * Returns the width last resolved in onMeasure, which is 0 before the first measure pass.
     */
    public int getOptimalWidth()
    {
        return pictureWidth;
    }

    public int getOptimalHeight()
    {
        return pictureHeight;
    }
}
