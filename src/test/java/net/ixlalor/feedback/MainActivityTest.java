/*
 * Robolectric tests of the main screen. It opens on the Bug form in a ViewPager, and switching to
 * the Feature page shows a form without the screenshot grid, its caption or the detailed-log
 * checkbox. The disclaimer's user agreement link starts WebViewActivity, which loads a bundled
 * asset. The subject and description help buttons open explanation dialogs. A landscape recreation
 * keeps the picked screenshot paths and widens the grid. The tests reach each page's form through
 * form(index) and read private fields by reflection.
 */
package net.ixlalor.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import net.ixlalor.feedback.activities.WebViewActivity;

public class MainActivityTest extends FeedbackTestCase {

    @Test
    public void opensOnTheBugFormAndSwitchesToTheFeatureForm() {
        start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The page title of the current item is "Bug", which shows the pager starts on index 0.
        assertEquals("Bug", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        View bug = form(0).getView();
        assertEquals(View.VISIBLE, bug.findViewById(R.id.screenshots_gridview).getVisibility());
        assertEquals(View.VISIBLE, bug.findViewById(R.id.include_detailed_logs_checkbox).getVisibility());

        // The idle lets the page change settle before the second form's view is read.
        pager.setCurrentItem(1);
        idle();
        assertEquals("Feature", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        View feature = form(1).getView();
        assertEquals(View.GONE, feature.findViewById(R.id.screenshots_gridview).getVisibility());
        assertEquals(View.GONE, feature.findViewById(R.id.include_detailed_logs_checkbox).getVisibility());
        assertEquals(View.GONE, feature.findViewById(R.id.attach_screenshots_text).getVisibility());
    }

    @Test
    public void userAgreementLinkOpensTheAgreement() throws Exception {
        start();
        TextView disclaimer = (TextView) form(0).getView().findViewById(R.id.disclaimer_textview);
        Spanned text = (Spanned) disclaimer.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Only the span's own range is compared, so the disclaimer can hold other text around the
        // link.
        assertEquals("user agreement", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(disclaimer);

        // Robolectric records started intents rather than launching them, so the agreement
        // activity is built by hand from the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity agreement = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The WebView is looked up as the first child of the content view.
        WebView page = (WebView) ((ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(page).getLastLoadedUrl());
        // Reading the asset directly checks that the loaded URL points at a real file that holds
        // the expected heading.
        assertTrue(new String(agreement.getAssets().open("user_agreement.html").readAllBytes(), "UTF-8").contains("User agreement"));
    }

    @Test
    public void helpButtonsExplainSubjectAndDescription() {
        start();
        form(0).getView().findViewById(R.id.subject_image_button).performClick();
        // Each click replaces the latest alert dialog, so each message is read right after its own
        // click.
        assertEquals(activity.getString(R.string.subject_details), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        form(0).getView().findViewById(R.id.description_image_button).performClick();
        assertEquals(activity.getString(R.string.description_details), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void rotationKeepsScreenshotsAndSetsTheColumns() throws Exception {
        start();
        // The portrait grid has 3 columns before rotation.
        assertEquals(3, grid().getNumColumns());
        clickAddScreenshot();
        pick(Uri.fromFile(png("one.png", 40, 30)));

        // The qualifiers and the display rotation are both set before recreate, so the new
        // activity starts with a landscape configuration.
        RuntimeEnvironment.setQualifiers("+land");
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        controller.recreate();
        activity = controller.get();
        idle();

        // The path list is read from the new form instance, so it must have been saved and
        // restored across recreation.
        List<String> paths = ReflectionHelpers.getField(form(0), "mBitmapPaths");
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).endsWith("one.png"));
        assertEquals(6, grid().getNumColumns());
        // Two grid children are the one picked screenshot and one further cell.
        assertEquals(2, grid().getChildCount());
    }

    private GridView grid() {
        return (GridView) form(0).getView().findViewById(R.id.screenshots_gridview);
    }
}
