/*
 * ImageView that, during construction, reads the raw resource named by its decryptSrc XML
 * attribute and shows it as a bitmap fitted to the screen. It decodes with a power-of-two sample
 * size taken from the screen's scale against a 1080x1920 design, then rescales so the final size
 * is the original times that scale; read errors leave the view empty.
 */
package com.teldarix.baselibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import app.ads.IoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 可解密图片的ImageView
 */
public class DecryptImageView extends ImageView {

    public DecryptImageView(Context context) {
        this(context, null);
    }

    public DecryptImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecryptImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadDecryptedBitmap(context, attrs, defStyleAttr);
    }

    public final void loadDecryptedBitmap(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DecryptImageView, defStyleAttr, 0);
        // -1 means no decryptSrc attribute was found; the loop stops at the first match.
        int resId = -1;
        if (a != null) {
            int count = a.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.DecryptImageView_decryptSrc) {
                    resId = a.getResourceId(a.getIndex(i), 0);
                    break;
                }
            }
        }
        if (resId != -1) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // 设计尺寸
            int designHeight = 1920;
            int designWidth = 1080;
            // 屏幕相对设计尺寸的缩放比例
            float heightBl = dm.heightPixels / (float) designHeight;
            float widthBl = dm.widthPixels / (float) designWidth;
            // The smaller ratio keeps the image within both dimensions: a 720x1920 screen gives
            // min(1.0, 0.667) = 0.667.
            float bl = Math.min(heightBl, widthBl);
            // 计算sim采样系数
            int sim = (int) (1.f / bl);
            int simInterval = 0;
            // Counting halvings makes 2 to that count the largest power of two not above 1/bl:
            // 1/bl = 3 gives one halving and sim 2; screens at or above design size end at sim 1.
            while (sim > 1) {
                sim /= 2;
                simInterval++;
            }
            sim = (int) Math.pow(2, simInterval);
            // 设置BitmapFactory.Options对象
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sim;
            options.inJustDecodeBounds = false;

            InputStream inputStream = null;
            try {
                inputStream = getResources().openRawResource(resId);
                byte[] data = IoUtils.readBytes(inputStream);
                // 按采样系数解码图片
                Bitmap bit = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                // 再用bl调整图片大小
                bit = Bitmap.createScaledBitmap(bit, (int) (bit.getWidth() * sim * bl), (int) (bit.getHeight() * sim * bl), false);
                //加载该图片
                setImageBitmap(bit);
            } catch (IOException ignored) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
        }
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }
}
