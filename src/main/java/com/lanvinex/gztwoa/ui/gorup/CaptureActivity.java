/*
 * Scans QR codes from the camera's live preview and returns the first one it decodes. The camera
 * is opened in onResume and released in onPause, and the surface callbacks track whether the
 * preview surface exists. Preview starts from whichever of those two happens second. Each preview
 * frame goes to onPreviewFrame, which runs the ZXing QR reader over the whole frame. On success
 * the text is passed through parse, put in the result under RESULT_QRCODE, and the activity
 * finishes.
 */
package com.lanvinex.gztwoa.ui.gorup;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melneza.R;
import com.melneza.model.AddFriendNotify;
import com.lanvinex.gztwoa.net.Config;
import com.lanvinex.gztwoa.ui.base.BaseActivity;

import java.io.IOException;

/**
 * 扫一扫：解码相机预览帧中的二维码，以 RESULT_OK 和 "QRCODE" 返回。
 * 本应用的名片（"cmd:"+JSON 或以 userid=<id> 结尾的网址）返回其中的用户id，其他内容原样返回。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    public static final String RESULT_QRCODE = "QRCODE";
    /**
     * Marker looked for in web-style card URLs; everything after its last occurrence is taken as
     * the user id.
     */
    private static final String KEY_USERID = "userid=";
    private SurfaceHolder holder;
    private Camera camera;
    private boolean hasSurface;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        initViews();
        setListener();
        initData();
    }

    @Override
    protected void initViews() {
        holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
    }

    @Override
    protected void setListener() {
        holder.addCallback(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open() opens the first back-facing camera and returns null if the device has
        // none; it throws RuntimeException if the camera cannot be connected.
        camera = Camera.open();
        if (camera != null) {
            // Rotates only what is shown on screen, for portrait use. The frames passed to
            // onPreviewFrame stay in the sensor's own orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            // If the surface already exists, surfaceCreated will not fire again, so preview has to
            // start here.
            if (hasSurface) {
                startPreview();
            }
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before release so that no frame is delivered for a camera
            // that has been released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            // setPreviewDisplay needs a surface that exists, which is why each start path first
            // checks the other's state.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read on every frame because it is needed to interpret the frame's
        // NV21 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /** 解码一帧 NV21 预览图；识别出二维码则带结果返回并关闭本页。 */
    private void decodeFrame(byte[] data, int width, int height) {
        // Frames can still arrive after a successful decode has called finish(); this check
        // prevents a second result from being set.
        if (isFinishing()) {
            return;
        }
        try {
            // Only the luminance plane is read, which is the first width×height bytes of the NV21
            // buffer; e.g. a 640×480 frame uses 307200 of its 460800 bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            Intent result = new Intent();
            result.putExtra(RESULT_QRCODE, parse(text));
            setResult(RESULT_OK, result);
            finish();
        } catch (ReaderException e) {
            // 这一帧没有二维码，等下一帧
        } finally {
            // Reset after every attempt, whether a code was found or not, before the next frame
            // reuses the same reader.
            reader.reset();
        }
    }

    /** 本应用的名片取出用户id，其他内容原样返回 */
    private static String parse(String text) {
        // The JSON after the command prefix is parsed into a card. If the JSON is malformed or has
        // no userid, control falls through and the raw text is returned.
        if (text.startsWith(Config.QRCODE_CMD)) {
            try {
                AddFriendNotify card = new Gson().fromJson(
                        text.substring(Config.QRCODE_CMD.length()), AddFriendNotify.class);
                if (card != null && card.userid != null) {
                    return card.userid;
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        } else if (text.startsWith(Config.QRCODE_WEB) && text.contains(KEY_USERID)) {
            // Takes everything after the last marker; e.g. text ending in "?userid=42" yields
            // "42".
            return text.substring(text.lastIndexOf(KEY_USERID) + KEY_USERID.length());
        }
        return text;
    }
}
