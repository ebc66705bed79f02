/*
 * Checks that a scanned QR code or a typed exhibit number opens the matching exhibit page, running
 * the app under Robolectric against the TestEnv.Backend class rule. Each test starts the activity
 * on the literature tab through startOnTab from Tab34MapLiteratureTest and opens the scanner by
 * tapping a page's QR icon. It then feeds the camera a synthetic preview frame that carries a QR
 * code. After every click or frame the main looper is idled, so posted fragment transactions and
 * callbacks run before the next lookup. assertExhibitShown polls, because the exhibit name arrives
 * from the backend asynchronously.
 */
package www.zhihuatemple.com.third;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import www.zhihuatemple.com.MainActivity;
import www.zhihuatemple.com.R;
import www.zhihuatemple.com.TestEnv;
import www.zhihuatemple.com.ui.fragment.fourth.FourthMainFragment;
import www.zhihuatemple.com.ui.fragment.fourth.LiterDetailFragment;
import www.zhihuatemple.com.ui.fragment.second.HallGoodsDetailFragment;
import www.zhihuatemple.com.utils.zxing.activity.CaptureMainFragment;
import www.zhihuatemple.com.utils.zxing.activity.CaptureNumberFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.zhihuatemple.com.third.Tab34MapLiteratureTest.startOnTab;
import static www.zhihuatemple.com.TestEnv.waitFor;

/** QR scanning (from a home toolbar and from a back page) and typing the exhibit number. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ScanExhibitTest {

    /**
     * As a class rule it is set up once before the first test and torn down after the last,
     * serving every test in this class.
     */
    @ClassRule
    public static final TestEnv.Backend backend = new TestEnv.Backend();

    private static MainActivity start() {
        TestEnv.nameNetworks();
        // The permission is granted on the application before the activity is built, so it is
        // already held when the scanner later opens the camera that showCode reads back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Index 3 is the fourth bottom-bar child, because startOnTab counts from 0; that tab shows
        // FourthMainFragment.
        return startOnTab(3);
    }

    /** Taps the QR icon of page and returns the scanner it opened. */
    private static CaptureMainFragment openScanner(MainActivity activity, View page) {
        page.findViewById(R.id.img_qr).performClick();
        // Runs the fragment transaction the click posted; without it the findFragment below could
        // still return null.
        shadowOf(Looper.getMainLooper()).idle();
        CaptureMainFragment scanner = activity.findFragment(CaptureMainFragment.class);
        assertTrue(scanner.isVisible());
        return scanner;
    }

    /** The camera hands the scanner a preview frame (NV21 of the preview size) showing text as a QR code. */
    private static void showCode(CaptureMainFragment scanner, String text) throws Exception {
        // Read by reflection from the scanner's field named camera, so renaming that field breaks
        // this helper.
        Camera camera = ReflectionHelpers.getField(scanner, "camera"); // the camera the scanner opened
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code square fills three quarters of the shorter preview side and is centred: for a
        // 640x480 preview, side is 360, left is 140 and top is 60.
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-resolution luma plane followed by interleaved chroma at quarter
        // resolution, so it takes width*height*3/2 bytes; 640x480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0x80 is neutral chroma, and the loop below writes only the luma plane (indices below
        // width*height), so the chroma bytes stay grey.
        Arrays.fill(frame, (byte) 0x80);
        int left = (size.width - side) / 2, top = (size.height - side) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
                // 16 and 235 are the black and white ends of video-range luma, which gives the
                // decoder full contrast; pixels outside the code square stay white.
                frame[y * size.width + x] = (byte) (dark ? 16 : 235);
            }
        }
        // Hands the frame to the preview callback the scanner registered on this camera; the idle
        // then runs what the scanner posts to the main thread after decoding.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the exhibit page opened by the scan shows name (its QR icon hidden). */
    private static void assertExhibitShown(MainActivity activity, final String name) throws Exception {
        final HallGoodsDetailFragment exhibit = activity.findFragment(HallGoodsDetailFragment.class);
        assertNotNull(exhibit);
        // Polls because the name is filled in only after the backend answers for the scanned
        // number.
        waitFor("exhibit " + name,
                () -> name.contentEquals(((TextView) exhibit.getView().findViewById(R.id.tv_name)).getText()));
        // The exhibit page reached by a scan hides its own QR icon, while the home and literature
        // pages keep theirs.
        assertEquals(View.GONE, exhibit.getView().findViewById(R.id.img_qr).getVisibility());
        // The scanner must have closed itself once the code was handled.
        assertNull(activity.findFragment(CaptureMainFragment.class));
    }

    @Test
    public void scanFromAHomeToolbarOpensTheExhibit() throws Exception {
        MainActivity activity = start();
        // A hallno parameter with an empty value must open no exhibit.
        showCode(openScanner(activity, activity.findFragment(FourthMainFragment.class).getView()), "hallno=");
        assertNull(activity.findFragment(HallGoodsDetailFragment.class));
        CaptureMainFragment scanner = openScanner(activity, activity.findFragment(FourthMainFragment.class).getView());
        // hallno must be read from the query even when it is not the first parameter.
        showCode(scanner, "http://museum.example/exhibit?from=qr&hallno=1001");
        assertExhibitShown(activity, "藻井");
    }

    @Test
    public void scanFromABackPageOpensTheExhibitAndACodeWithoutHallnoDoesNothing() throws Exception {
        MainActivity activity = start();
        final RecyclerView list = (RecyclerView) activity.findFragment(FourthMainFragment.class).getView()
                .findViewById(R.id.recycler_view_test_rv);
        // The first category row is bound only after the backend list arrives.
        waitFor("literature categories", () -> list.findViewHolderForAdapterPosition(0) != null);
        // The cover of category 0 opens its LiterDetailFragment, whose own QR icon is used for
        // every scan below.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_cover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View literPage = activity.findFragment(LiterDetailFragment.class).getView();

        // A code with no hallno parameter closes the scanner and leaves the literature page in
        // front without opening an exhibit.
        showCode(openScanner(activity, literPage), "http://museum.example/about");
        assertNull(activity.findFragment(CaptureMainFragment.class));
        assertNull(activity.findFragment(HallGoodsDetailFragment.class));
        assertTrue(activity.findFragment(LiterDetailFragment.class).isSupportVisible());

        showCode(openScanner(activity, literPage), "http://museum.example/exhibit?hallno=");
        assertNull(activity.findFragment(HallGoodsDetailFragment.class));
        // A bare query string works as well as a URL, and parameters after hallno do not disturb
        // it.
        showCode(openScanner(activity, literPage), "hallno=1002&lang=cn");
        assertExhibitShown(activity, "殿内塑像");
    }

    @Test
    public void theScannersNumberLinkLetsTheUserTypeTheExhibitNumber() throws Exception {
        MainActivity activity = start();
        CaptureMainFragment scanner = openScanner(activity, activity.findFragment(FourthMainFragment.class).getView());
        TextView link = (TextView) scanner.getView().findViewById(R.id.tv_capture_number);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Following the link replaces the scanner rather than stacking the number page over it.
        assertNull(activity.findFragment(CaptureMainFragment.class));
        View page = activity.findFragment(CaptureNumberFragment.class).getView();

        page.findViewById(R.id.tv_confirm).performClick();    // nothing typed: refused
        assertEquals("请输入展品编号", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findFragment(HallGoodsDetailFragment.class));

        ((EditText) page.findViewById(R.id.et_number)).setText(" 1003 ");
        // The padded input " 1003 " must still open exhibit 1003, so the surrounding spaces must
        // not stop the lookup.
        page.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertExhibitShown(activity, "殿前奏乐");
    }
}
