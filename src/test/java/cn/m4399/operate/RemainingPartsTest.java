/*
 * Small checks for JSON path validation, an RPC exception's message, a callback interface
 * round-tripped through a Binder, and the corner-clipping layouts. corners() fills a layout with a
 * red child, lays it out at 100 by 100, scrolls it and draws it. It returns the four corner pixels
 * clockwise from the top left, where -65536 is opaque red and 0 is transparent.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.extension.index.CornerFrameLayout;
import cn.m4399.operate.extension.index.CornerLinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemainingPartsTest {

    @Test
    public void jsonChecker() throws Exception {
        JSONObject data = new JSONObject("{code: '200', user: {accounts: [1], name: ''}}");
        // Each list of names is a path of nested keys, and every chained rule must pass; the
        // string '200' satisfies requireValue(200).
        assertTrue(new JsonChecker().requireExists("user", "accounts").requireNotEmpty("user", "accounts")
            .requireInstance(JSONArray.class, "user", "accounts").requireValue(200, "code").check(data));
        // An empty string fails requireNotEmpty, and a path through the missing key x fails
        // requireExists.
        assertFalse(new JsonChecker().requireNotEmpty("user", "name").check(data));
        assertFalse(new JsonChecker().requireExists("user", "x", "accounts").check(data));
    }

    @Test
    public void rpcException() {
        assertEquals("RPCException: [7] : boom", new RpcException(7, "boom").getMessage());
    }

    @Test
    public void remoteCallThroughProxy() throws Exception {
        StringBuilder calls = new StringBuilder();
        RemoteServiceCallback.Stub stub = new RemoteServiceCallback.Stub() {
            public void startActivity(String packageName, String className, int pid, Bundle bundle) {
                calls.append(packageName + "/" + className + " " + pid + " " + bundle.getString("k"));
            }

            public void onPayEnd(boolean result, String memo) {
                calls.append(", " + result + " " + memo);
            }

            public boolean isPaying() {
                return true;
            }
        };
        // The proxy's Binder hands each transaction to the stub, so every call is marshalled
        // through parcels both ways, including the Bundle and the boolean return.
        RemoteServiceCallback proxy = RemoteServiceCallback.Stub.asInterface(new Binder() {
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        proxy.startActivity("pkg", "Pay", 42, bundle);
        proxy.onPayEnd(true, "paid");
        assertTrue(proxy.isPaying());
        assertEquals("pkg/Pay 42 v, true paid", calls.toString());
    }

    private static String corners(ViewGroup layout, int scroll) {
        View content = new View(layout.getContext());
        content.setBackgroundColor(Color.RED);
        layout.addView(content, new ViewGroup.LayoutParams(-1, -1));
        int size = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        layout.measure(size, size);
        layout.layout(0, 0, 100, 100);
        // The canvas is shifted by the same amount as the scroll, so the bitmap shows the layout
        // as it appears after scrolling.
        layout.scrollTo(scroll, 0);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-scroll, 0);
        layout.draw(canvas);
        return bitmap.getPixel(1, 1) + " " + bitmap.getPixel(98, 1) + " " + bitmap.getPixel(98, 98) + " " + bitmap.getPixel(1, 98);
    }

    @Test
    public void cornerLayoutsClipCorners() {
        Context context = RuntimeEnvironment.getApplication();
        CornerLinearLayout linear = new CornerLinearLayout(context, null);
        // Radii are given as top left, top right, bottom right, bottom left, so 30 on the first
        // two clears the top corners and leaves the bottom ones red.
        linear.setCornerRadii(30, 30, 0, 0);
        assertEquals("0 0 -65536 -65536", corners(linear, 0));
        CornerFrameLayout frame = new CornerFrameLayout(context, null);
        frame.setCornerRadii(0, 0, 30, 30);
        assertEquals("-65536 -65536 0 0", corners(frame, 0));
        // Scrolled sideways, the content shows on the left only and its left corners are clipped
        linear = new CornerLinearLayout(context, null);
        linear.setCornerRadii(30, 0, 0, 30);
        assertEquals("0 0 0 0", corners(linear, 40));
        frame = new CornerFrameLayout(context, null);
        frame.setCornerRadii(0, 0, 0, 30);
        // Only the bottom-left radius is set, so the top-left corner stays red while the right
        // side is empty because of the scroll.
        assertEquals("-65536 0 0 0", corners(frame, 40));
    }
}
