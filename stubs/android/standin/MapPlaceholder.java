/*
 * Stand-in helper shared by the Baidu and AMap map view stand-ins; part of neither SDK. Their map
 * engines render tiles natively from map servers, which do not run here, so this plain View draws
 * a placeholder of a map (a grid) with the camera's centre and the current location point.
 */
package standin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapPlaceholder extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double centreLat, centreLon, pointLat, pointLon;
    private boolean hasCentre, hasPoint;
    private float zoom = 15f, accuracyMetres;
    private int circleFill = Color.argb(40, 30, 120, 230), circleStroke = Color.argb(120, 30, 120, 230);

    public MapPlaceholder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
        invalidate();
    }

    public void centreOn(double lat, double lon) {
        centreLat = lat;
        centreLon = lon;
        hasCentre = true;
        invalidate();
    }

    /** Shows the location point with a circle of the given accuracy. */
    public void showPoint(double lat, double lon, float accuracyMetres) {
        pointLat = lat;
        pointLon = lon;
        this.accuracyMetres = accuracyMetres;
        hasPoint = true;
        invalidate();
    }

    public void hidePoint() {
        hasPoint = false;
        invalidate();
    }

    public void setCircleColours(int fill, int stroke) {
        circleFill = fill;
        circleStroke = stroke;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.rgb(0xC8, 0xC4, 0xB8));
        for (int x = 0; x < w; x += 64) canvas.drawLine(x, 0, x, h, paint);
        for (int y = 0; y < h; y += 64) canvas.drawLine(0, y, w, y, paint);
        if (!hasPoint) return;
        // web-map scale: 256 px for 360 degrees at zoom 0, doubling each level
        double pxPerDegree = 256 * Math.pow(2, zoom) / 360;
        float x = w / 2f, y = h / 2f;
        if (hasCentre) {
            x += (float) ((pointLon - centreLon) * pxPerDegree);
            y -= (float) ((pointLat - centreLat) * pxPerDegree);
        }
        float r = (float) (accuracyMetres / 111320.0 * pxPerDegree);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleFill);
        canvas.drawCircle(x, y, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(circleStroke);
        canvas.drawCircle(x, y, r, paint);
        float dot = 8 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, dot + 2, paint);
        paint.setColor(Color.rgb(30, 120, 230));
        canvas.drawCircle(x, y, dot, paint);
    }
}
