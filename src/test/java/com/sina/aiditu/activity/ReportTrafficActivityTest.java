/*
 * Robolectric tests of the traffic report screen. The first goes online, links /sdcard, saves a
 * start position, unbinds Weibo and adds an orientation sensor. It then drags the pin to a new
 * road, picks each level, turns the compass east and swaps the direction, and takes a photo.
 * Confirming sends the report through binding, posting and sharing, and it ends on the traffic map
 * showing the report. The second turns the compass by tap with the sensor off and checks that
 * closing the screen drops the sensor listener. mountSdcard and unmountSdcard share linked, so
 * only a link this test made is deleted.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lanbelia.view.CubeView;
import com.sina.aiditu.Gestures;
import com.sina.aiditu.Gps;
import com.sina.aiditu.Idle;
import com.sina.aiditu.MobileNetwork;
import com.sina.aiditu.R;
import com.sina.aiditu.WeiboAccount;
import com.sina.aiditu.view.TrafficInfoOverlayView;
import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.map.MapView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Reporting the traffic from the home screen's entry, up to the traffic map that shows the report.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTrafficActivityTest {
	private static final Path SDCARD = Paths.get("/sdcard");
	/**
	 * True only when mountSdcard created the /sdcard link; a /sdcard already on the host is never
	 * deleted.
	 */
	private boolean linked;

	/**
	 * The code writes the photo under /sdcard, which a device links to its external storage: here
	 * /sdcard links to Robolectric's, unless the host has a /sdcard.
	 */
	private void mountSdcard() throws IOException {
		// The screen writes the photo only if external storage reports mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// NOFOLLOW_LINKS makes a dangling link left at /sdcard count as present, so
		// createSymbolicLink is not called where a file exists.
		if (!Files.exists(SDCARD, LinkOption.NOFOLLOW_LINKS)) {
			File storage = Environment.getExternalStorageDirectory();
			// The link target must exist for writes through /sdcard to land.
			storage.mkdirs();
			Files.createSymbolicLink(SDCARD, storage.toPath());
			linked = true;
		}
	}

	@After
	public void unmountSdcard() throws IOException {
		if (linked) {
			Files.delete(SDCARD);
		}
	}

	@Test
	public void aReportIsComposedPostedSharedAndShownOnTheMap() throws Exception {
		MobileNetwork.connect(RuntimeEnvironment.getApplication());
		mountSdcard();
		// The saved position the screen starts from; the first road name is looked up from it.
		Gps.savedLocation(22297500, 114177000);
		WeiboAccount.unbind(RuntimeEnvironment.getApplication());
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		// The screen's compass listens for this sensor; the events sent below reach it through the
		// shadow SensorManager.
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(compass);
		ReportTrafficActivity screen = Robolectric.buildActivity(ReportTrafficActivity.class,
				new Intent().putExtra("intent_traffic", "home")).setup().get();
		ShadowActivity shadow = shadowOf(screen);
		TextView road = (TextView) screen.findViewById(R.id.repor_ttraffic_title_road);
		// The road name arrives asynchronously after setup.
		assertTrue(Idle.until(() -> "皇后大道".equals(road.getText().toString())));

		// The pin, dragged north over the line between the two cities and let go.
		MapView map = (MapView) screen.findViewById(R.id.gas_station_mapview);
		// The pin is the map's first child; its centre in window coordinates is where the finger
		// goes down.
		View pin = map.getChildAt(0);
		int[] at = new int[2];
		pin.getLocationInWindow(at);
		int x = at[0] + pin.getWidth() / 2;
		int y = at[1] + pin.getHeight() / 2;
		View decor = screen.getWindow().getDecorView();
		// Press at the pin and move 120 px up, then lift where the finger now is, at y - 120.
		Gestures.hold(decor, x, y, 0, -120);
		Gestures.lift(decor, x, y - 120);
		// While the new road is looked up the title shows a placeholder, and send only toasts
		// instead of sending.
		assertEquals("获取道路中...", road.getText().toString());
		screen.findViewById(R.id.repor_ttraffic_bottom_send).performClick();
		assertEquals("正在获取道路信息", ShadowToast.getTextOfLatestToast());
		assertTrue(Idle.until(() -> "弥敦道".equals(road.getText().toString())));

		// The level buttons, last 拥堵.
		TextView situation = (TextView) screen.findViewById(R.id.repor_ttraffic_title_situation);
		// Each pair is a button and the colour the title takes; red comes last, so the report
		// carries 拥堵.
		int[][] levels = { { R.id.repor_ttraffic_right_yellow, R.color.color_yellow },
				{ R.id.repor_ttraffic_right_green, R.color.color_green }, { R.id.repor_ttraffic_right_red, R.color.color_red } };
		String[] words = { "缓慢", "畅通", "拥堵" };
		for (int i = 0; i < levels.length; i++) {
			screen.findViewById(levels[i][0]).performClick();
			assertEquals(words[i], situation.getText().toString());
			assertEquals(screen.getResources().getColor(levels[i][1]), situation.getCurrentTextColor());
		}

		// Facing east: from west to east; the check box swaps the two.
		for (int i = 1; i <= 20; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
					.setValues(new float[] { 90, 0, 0 }).setTimestamp(i * 20000000L).build());
		}
		// The compass turns when the screen draws its next frame.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		TextView from = (TextView) screen.findViewById(R.id.repor_ttraffic_title_direction1);
		TextView to = (TextView) screen.findViewById(R.id.repor_ttraffic_title_direction2);
		// from then to; after the box swaps them, to then from.
		assertEquals("西东", from.getText().toString() + to.getText());
		screen.findViewById(R.id.repor_ttraffic_bottom_box).performClick();
		assertEquals("东西", from.getText().toString() + to.getText());

		// The camera answers with a picture, which the button then shows.
		View camera = screen.findViewById(R.id.button_title_image);
		camera.performClick();
		// The camera request is taken off the queue here, so the binding request later is the next
		// one.
		Intent capture = shadow.getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// The button shows the very Bitmap returned in the result's data extra.
		assertEquals(picture, ((BitmapDrawable) camera.getBackground()).getBitmap());
		// The photo is also written through the /sdcard link set up in mountSdcard.
		assertTrue(new File("/sdcard/Sinaiditu/traffic_img.jpg").length() > 0);

		// Send, confirm; not yet bound: the binding screen.
		String text = "弥敦道从东向西非常拥堵";
		screen.findViewById(R.id.repor_ttraffic_bottom_send).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要发布：" + text + "的路况信息吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming starts work asynchronously; the binding screen is started only after it.
		assertTrue(Idle.until(() -> shadow.peekNextStartedActivityForResult() != null));
		Intent binding = shadow.getNextStartedActivityForResult().intent;
		assertEquals(ShareBindingActivity.class.getName(), binding.getComponent().getClassName());
		assertTrue(binding.getDataString().startsWith("http://api.t.sina.com.cn/oauth/authorize"));

		// Bound: the report goes out, then the share screen.
		WeiboAccount.bind(RuntimeEnvironment.getApplication());
		shadow.receiveResult(binding, Activity.RESULT_OK, null);
		assertTrue(Idle.until(() -> shadow.peekNextStartedActivityForResult() != null));
		assertEquals("路况发布成功!", ShadowToast.getTextOfLatestToast());
		Intent share = shadow.getNextStartedActivityForResult().intent;
		assertEquals(ShareWeiboActivity.class.getName(), share.getComponent().getClassName());
		// The share text puts the district before the report text.
		assertEquals("九龙 " + text, share.getStringExtra("CITYNAME"));

		// Back from sharing: the traffic map at zoom 16 with the new report's bubble.
		shadow.receiveResult(share, Activity.RESULT_CANCELED, null);
		Intent traffic = shadow.getNextStartedActivity();
		TrafficInfoActivity trafficScreen = Robolectric.buildActivity(TrafficInfoActivity.class, traffic).setup().get();
		MapView trafficMap = (MapView) trafficScreen.findViewById(R.id.gas_station_mapview);
		// One child: the new report's bubble.
		assertTrue(Idle.until(() -> trafficMap.getChildCount() == 1));
		TrafficInfoOverlayView bubble = (TrafficInfoOverlayView) trafficMap.getChildAt(0);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals(text, bubble.trafficInfoBean.message);
		// "0" is the red level, matching the traffic map's marker order red, yellow, green.
		assertEquals("0", bubble.trafficInfoBean.level);
		assertTrue(bubble.trafficInfoBean.img.startsWith("http://"));
		// Two points on one latitude, 10000 units of longitude apart; 466 px between them fixes
		// the zoom the map opened at.
		Point west = trafficMap.getProjection().toPixels(new GeoPoint(22300000, 114170000), null);
		Point east = trafficMap.getProjection().toPixels(new GeoPoint(22300000, 114180000), null);
		assertEquals(466, east.x - west.x);
	}

	@Test
	public void theCompassTurnsByTapWithTheSensorOffAndLetsTheSensorGoWithTheScreen() {
		Gps.savedLocation(22297500, 114177000);
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		ActivityController<ReportTrafficActivity> controller = Robolectric.buildActivity(ReportTrafficActivity.class,
				new Intent().putExtra("intent_traffic", "home")).setup();
		ReportTrafficActivity screen = controller.get();
		CubeView compass = (CubeView) screen.findViewById(R.id.rotate_image_compass);
		// Setup registers exactly one sensor listener.
		assertEquals(1, shadowOf(sensors).getListeners().size());

		// No reading yet: a tap on the left third turns the face a quarter to the left, to the west.
		compass.disableSensor();
		// x = width / 6 is the middle of the left third, at half height.
		Gestures.tap(compass, compass.getWidth() / 6f, compass.getHeight() / 2f);
		View decor = screen.getWindow().getDecorView();
		TextView from = (TextView) screen.findViewById(R.id.repor_ttraffic_title_direction1);
		TextView to = (TextView) screen.findViewById(R.id.repor_ttraffic_title_direction2);
		// The face turns on a drawn frame, so each poll draws again before reading the directions.
		assertTrue(Idle.until(() -> {
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
			return "东西".equals(from.getText().toString() + to.getText());
		}));

		// Turned back on before teardown, so the empty listener list below shows that closing the
		// screen let the sensor go.
		compass.enableSensor();
		controller.pause().stop().destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
