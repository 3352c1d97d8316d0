// Stand-in for the Baidu map SDK's TextOptions (not served): drawn as text on a coloured box, turned anticlockwise.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
    private int bgColor;
    private int fontSize = 12;
    private int fontColor = Color.BLACK;
    private String text;
    private float rotate;
    private LatLng position;

    public TextOptions bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    @Override
    void draw(Canvas canvas, MapView map) {
        if (position == null || text == null) {
            return;
        }
        PointF p = map.toScreen(position);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        float w = paint.measureText(text), pad = 4;
        canvas.save();
        canvas.rotate(-rotate, p.x, p.y);
        paint.setColor(bgColor);
        canvas.drawRect(p.x - w / 2 - pad, p.y - fontSize - pad, p.x + w / 2 + pad, p.y + pad, paint);
        paint.setColor(fontColor);
        canvas.drawText(text, p.x - w / 2, p.y - paint.descent(), paint);
        canvas.restore();
    }
}
