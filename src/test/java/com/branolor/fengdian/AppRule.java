package com.branolor.fengdian;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branolor.fengdian.controller.activity.main.MainActivity;
import com.branolor.fengdian.model.api.elec.ElecApiClient;
import com.branolor.fengdian.model.bean.base.UsersAppBean;
import com.branolor.fengdian.model.bean.postvp.OpenUserArg;
import com.branolor.fengdian.util.data.UserDataStore;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import newsserver.NewsServer;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a fresh stand-in news server per test with the app's base URL pointed at it, and
 * Rx's io work run inline so a test only has to idle the main looper to see results.
 */
public class AppRule extends ExternalResource {
    public NewsServer server;
    private HttpServer answering;

    @Override
    protected void before() throws Throwable {
        server = NewsServer.start(0);
        System.setProperty("elec.baseUrl", server.getBaseUrl());
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @Override
    protected void after() {
        RxJavaHooks.reset();
        server.stop();
        if (answering != null) answering.stop(0);
    }

    /**
     * Points the app at a server that answers each path ending in pathsAndBodies[i] with the body
     * after it, and any other path with a 200 status and no data: answers the stand-in never gives.
     */
    public void answer(String... pathsAndBodies) throws IOException {
        answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answering.createContext("/", ex -> {
            String body = "{\"status\":{\"code\":200,\"message\":\"ok\"},\"data\":null}";
            for (int i = 0; i < pathsAndBodies.length; i += 2) {
                if (ex.getRequestURI().getPath().endsWith(pathsAndBodies[i])) body = pathsAndBodies[i + 1];
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        answering.start();
        System.setProperty("elec.baseUrl", "http://127.0.0.1:" + answering.getAddress().getPort() + "/");
    }

    /** Runs what is posted to the main thread (Rx results, view posts). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 5 s for the view to show a picture whose centre is near this colour (JPEG may shift it a little). */
    public static boolean shows(ImageView view, int colour) throws InterruptedException {
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            idle();
            if (!(view.getDrawable() instanceof BitmapDrawable)) continue;
            Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
            int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            if (Math.abs(Color.red(c) - Color.red(colour)) + Math.abs(Color.green(c) - Color.green(colour))
                    + Math.abs(Color.blue(c) - Color.blue(colour)) < 16) return true;
        }
        return false;
    }

    /** Starts the app the way the launcher does and lets its first requests finish. */
    public static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Logs in through the server (creating the user) and stores it as the app does. */
    public UsersAppBean login(String openid) {
        UsersAppBean user = ElecApiClient.getElecUser()
                .onElecUserLoginByOpenidResult(new OpenUserArg("test", openid, "测试用户"))
                .toBlocking().first().getData();
        UserDataStore.save(user);
        return user;
    }

    /** Text of the latest ToastUtils toast, or null. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? ShadowToast.getTextOfLatestToast() : String.valueOf(((TextView) toast.getView()).getText());
    }

    /** The activity the given one started last, built and resumed. */
    public static <T extends Activity> T nextActivity(Activity from, Class<T> type) {
        T next = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return next;
    }
}
