/*
 * Drives the campus screens against the local test backend, which is started once per class. Each
 * test builds a screen with Robolectric, waits for its list to load through TestBackend.waitFor,
 * taps a row or entry and builds the next screen from the intent that tap started. follow and
 * firstRow carry that chain, so the path from fair to company, position and detail is a series of
 * follow calls. Two tests measure or draw the custom title view and compare its height or drawn
 * pixels with the text and icon sizes.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.widget.CustomTextImageMix;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/**
 * The campus home recommends positions and leads to the campus fairs and talks; a fair to its
 * companies and their positions; a talk to its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusRecruitTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Points the app's API base URL at the backend before any screen loads; the server itself
        // is started only once and reused, so calling this again only sets the property.
        TestBackend.start();
    }

    /** Taps the view and opens the screen it starts, with the intent it sends. */
    private static <T extends Activity> T follow(View view, Class<T> type) {
        view.performClick();
        Intent started = TestBackend.nextStarted();
        // Fails the assertion if the tap started a different screen; if nothing starts,
        // nextStarted returns null and getComponent throws instead.
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so the new screen begins its
        // own loading at once.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The first row of the screen's list, once it has loaded. */
    private static View firstRow(Activity activity) {
        ListView list = activity.findViewById(R.id.listView);
        // The list counts as loaded only when the adapter holds more items than its headers and
        // footers together, so a list with only a header keeps waiting; after 30 s the assert
        // fails.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        // getView with a null convertView inflates a fresh row for the first data position, which
        // sits right after the header views.
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void homeShowsEntriesAndFamousCompanies() {
        SchoolRecruitActivity home = Robolectric.buildActivity(SchoolRecruitActivity.class).setup().get();
        LinearLayout entries = home.findViewById(R.id.ll_addQuickEntry);
        // The quick entries are filled after the server answers, so the test waits until exactly
        // two exist; the famous-company row is then checked without a wait of its own.
        assertTrue(TestBackend.waitFor(() -> entries.getChildCount() == 2));
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.ll_addFamousCompany)).getChildCount());
        // the recommended positions below: the open ones with their companies
        assertEquals("Android开发工程师", ((CustomTextImageMix) firstRow(home).findViewById(R.id.tv_position)).getText());
        assertEquals("海湾科技", ((TextView) firstRow(home).findViewById(R.id.tv_companyName)).getText().toString());

        // Each follow taps an entry and asserts which screen it opened: the first entry must lead
        // to the fairs and the second to the talks.
        follow(entries.getChildAt(0), CampusRecruitmentActivity.class);
        follow(entries.getChildAt(1), CampusTalkActivity.class);
        // the title bar's back button shows and leaves the campus home
        View back = home.findViewById(R.id.iv_back);
        // The && chain stops at the first false part, so this single assert covers the icon being
        // set, the click being handled and the activity finishing.
        assertTrue(((android.widget.ImageView) back).getDrawable() != null && back.performClick() && home.isFinishing());
    }

    /** An urgent recommended position is drawn with its 急聘 icon after the title. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void urgentPositionShowsItsIcon() {
        // NATIVE graphics mode makes draw produce real pixels; in the default mode the bitmap
        // would stay blank and the ink check would fail.
        SchoolRecruitActivity home = Robolectric.buildActivity(SchoolRecruitActivity.class).setup().get();
        ListView list = home.findViewById(R.id.listView);
        // firstRow is called here only to wait for the list to load; the row checked is the second
        // data row.
        firstRow(home);
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        CustomTextImageMix title = row.findViewById(R.id.tv_position);
        assertEquals("测试工程师", title.getText());
        // Measuring at a fixed 480 px width and laying out gives the title a real size for the
        // bitmap; without layout both sides would be 0 and createBitmap would throw.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        Bitmap drawn = Bitmap.createBitmap(title.getWidth(), title.getHeight(), Bitmap.Config.ARGB_8888);
        title.draw(new Canvas(drawn));
        Paint text = new Paint();
        // The title text is taken to be drawn at 16 sp, so measuring the same string at that size
        // gives the x where the text ends; ink to the right of it is counted as the icon.
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, home.getResources().getDisplayMetrics()));
        int textEnd = (int) Math.ceil(text.measureText("测试工程师"));
        boolean inkAfterText = false;
        // Scans every column from textEnd + 1 over the full height; a single pixel that is not 0
        // (fully transparent) is enough.
        for (int x = textEnd + 1; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                inkAfterText |= drawn.getPixel(x, y) != 0;
            }
        }
        assertTrue(inkAfterText);
    }

    /** Icons set on a title already laid out, as on a recycled row, make it as tall as they are. */
    @Test
    public void iconsSetAfterLayoutResizeTheTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute set gives a small 6 sp text size, so the text line alone is shorter than
        // the icon and the final height can only come from the icon.
        CustomTextImageMix title = new CustomTextImageMix(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.ctiTextSize, "6sp").build());
        title.setText("测试工程师");
        int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        title.measure(width, View.MeasureSpec.UNSPECIFIED);
        // Laying out before the icons are set mimics a recycled row that already has a size;
        // setContent must then make the next measure yield a new height.
        title.layout(0, 0, 480, title.getMeasuredHeight());
        title.setContent(Collections.singletonList(R.mipmap.jipinx1), "测试工程师");
        title.measure(width, View.MeasureSpec.UNSPECIFIED);
        // The expected height is the decoded icon bitmap's own height, so the check follows
        // whatever density the resources load it at.
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.jipinx1).getHeight(), title.getMeasuredHeight());
    }

    @Test
    public void fairLeadsToCompaniesAndPositions() {
        CampusRecruitmentActivity fairs = Robolectric.buildActivity(CampusRecruitmentActivity.class).setup().get();
        // Three follow calls walk from the first fair to its first company, then that company's
        // first position, then the position's detail, asserting each screen on the way.
        CampusRecruitCompanyListActivity companies = follow(firstRow(fairs), CampusRecruitCompanyListActivity.class);
        CampusRecruitPositionListActivity positions = follow(firstRow(companies), CampusRecruitPositionListActivity.class);
        CampusRecruitPositionDetailActivity detail = follow(firstRow(positions), CampusRecruitPositionDetailActivity.class);

        assertEquals("负责安卓应用的开发与维护。", ((TextView) detail.findViewById(R.id.tv_postDuties)).getText().toString());
    }

    @Test
    public void talkOpensItsDetail() {
        CampusTalkActivity talks = Robolectric.buildActivity(CampusTalkActivity.class).setup().get();
        CampusTalkDetailActivity detail = follow(firstRow(talks), CampusTalkDetailActivity.class);
        TextView content = detail.findViewById(R.id.tv_campusTalkContent);

        // The talk's content arrives after the screen opens, so the text is polled; contentEquals
        // compares the CharSequence without converting it.
        assertTrue(TestBackend.waitFor(() -> "公司介绍与岗位答疑。".contentEquals(content.getText())));
    }
}
