/*
 * Tests the screens that show a picture, a GIF and a video from a URL passed as the "url" extra,
 * and that the sign-out screen opens. Each test signs in and starts a local HTTP server on a free
 * loopback port. The server answers paths ending in ".gif" with a GIF and every other path with
 * the app's profile PNG. The picture tests wait until the download sets a drawable; the video test
 * checks the URI and play state.
 */
package com.veltevik.collabo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivitiesTest
{
    /** A 1x1 GIF. */
    private static final byte[] GIF = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
            0x21, (byte) 0xf9, 4, 1, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own port.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception
    {
        TestSupport.signIn();
        // The path is relative, so tests must run from the module directory where src/main/res
        // exists.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/profile_image.png"));
        // Port 0 asks the system for a free port; url() reads the bound port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange ->
        {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".gif") ? GIF : png;
            // Identity comparison with the GIF array is enough, since body is one of only two
            // arrays.
            exchange.getResponseHeaders().set("Content-Type", body == GIF ? "image/gif" : "image/png");
            // The exact length is sent, so the client reads precisely the image bytes.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
    }

    @After
    public void tearDown()
    {
        server.stop(0);
    }

    private String url(String name)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private static <T extends Activity> T open(Class<T> screen, String url)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Each viewer reads its source from the "url" extra.
        intent.putExtra("url", url);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the view has a picture, while the download runs on its thread. */
    private static void waitForPicture(ImageView view) throws InterruptedException
    {
        // Up to 200 rounds, each advancing the main looper 100 ms and sleeping 25 ms, so a
        // download on another thread can finish and post its result.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    @Test
    public void imageViewerShowsThePictureAtTheUrl() throws Exception
    {
        ImageView view = open(ImageViewerActivity.class, url("cat.png")).findViewById(R.id.image_viewer);
        waitForPicture(view);
        assertNotNull(view.getDrawable());
    }

    @Test
    public void gifViewerShowsTheGifAtTheUrl() throws Exception
    {
        ImageView view = open(GifImageViewerActivity.class, url("dance.gif")).findViewById(R.id.gif_image_viewer);
        waitForPicture(view);
        assertNotNull(view.getDrawable());
    }

    @Test
    public void videoViewerPlaysTheUrl()
    {
        VideoView view = open(VideoViewerActivity.class, url("clip.mp4")).findViewById(R.id.video_viewer);
        // The video view is given the URL unchanged and told to start.
        assertEquals(url("clip.mp4"), shadowOf(view).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    @Test
    public void signOutScreenOpens()
    {
        // The sign-out screen stays open after setup, without finishing at once.
        assertFalse(Robolectric.buildActivity(SignOutActivity.class).setup().get().isFinishing());
    }
}
