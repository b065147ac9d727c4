package net.wr.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.wr.AppHost;
import net.wr.AppTestRunner;
import net.wr.activity.order.fengkongDunche.FengkongDunchePic;
import net.wr.activity.order.fengkongDunche.UpFengkongDunche;
import net.wr.huoguitondriver.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;

/** Jobs 7-12 of the order issue: risk-control, weighbridge, warehouse and toll photos, tickets and fees, completed details. */
@RunWith(AppTestRunner.class)
public class TicketJobsTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
		Backend.reset();
	}

	@Before
	public void device() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	@Test
	public void tonsRiskPhotosUploadAndShow() {
		OrderDetail detail = openOrder("13800000002", "HG2001");
		AppHost.click(R.id.fengkongDunche_bt);
		AppHost.runUntil(UpFengkongDunche.class, 5000);
		AppHost.click(R.id.upload_fengkong_dunche);
		assertEquals("请上传装货开始照片", AppHost.toast());
		shootAll(R.id.FengKongDunche_picture);
		AppHost.click(R.id.upload_fengkong_dunche);
		FengkongDunchePic pic = AppHost.runUntil(FengkongDunchePic.class, 10000);
		Map<String, Object> o = Backend.order("2001");
		assertEquals("4", o.get("risk_status"));
		List<String> titles = shown(R.id.fengkong_pic, 3);
		assertEquals(List.of("装货开始", "装货结束", "关车门"), titles);
	}

	// ---- the app's screens ----

	/** Logs in, opens the Orders tab and taps the order's row: OrderDetail (or what the row opens). */
	private static OrderDetail openOrder(String mobile, String sn) {
		AppHost.login(mobile, "123456");
		AppHost.click(R.id.order_bg);
		View row = waitFor(() -> find(AppHost.current().getWindow().getDecorView(), v -> v instanceof TextView
				&& ("订单号：" + sn).contentEquals(((TextView) v).getText()) && v.isShown()), 10000);
		while (row.getId() != R.id.item_rl) {
			row = (View) row.getParent();
		}
		AppHost.click(row);
		OrderDetail d = AppHost.runUntil(OrderDetail.class, 5000);
		waitFor(() -> ((TextView) d.findViewById(R.id.order_sn_tv)).getText().toString().contains(sn) ? d : null, 10000);
		return d;
	}

	/** Plays the camera for each cell of a photo grid of the activity in front. */
	private static void shootAll(int gridId) {
		GridView grid = AppHost.view(gridId);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			shoot(grid, i);
		}
	}

	/** Taps a cell, picks the camera in the dialog, writes a JPEG where the camera intent says and answers RESULT_OK. */
	private static void shoot(GridView grid, int i) {
		AppHost.run(100);
		AppHost.click(grid.getChildAt(i).findViewById(R.id.item_grida_image));
		Dialog dialog = ShadowDialog.getLatestDialog();
		AppHost.click(dialog.findViewById(R.id.camera_tv));
		Intent camera = AppHost.outside.get(AppHost.outside.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			BufferedImage im = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
			im.setRGB(1, 1, 0xff0000 + i);
			assertTrue(ImageIO.write(im, "jpg", Media.file(out)));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		Activity a = AppHost.current();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		AppHost.run(100);
	}

	/** The titles of the pictures a grid of the activity in front shows, once n thumbnails came from the server. */
	private static List<String> shown(int gridId, int n) {
		GridView grid = AppHost.view(gridId);
		waitFor(() -> {
			if (grid.getAdapter() == null || grid.getAdapter().getCount() < n || grid.getChildCount() < n) {
				return null;
			}
			for (int i = 0; i < n; i++) {
				if (((ImageView) grid.getChildAt(i)).getDrawable() == null) {
					return null;
				}
			}
			return grid;
		}, 10000);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			@SuppressWarnings("unchecked")
			Map<String, String> item = (Map<String, String>) grid.getAdapter().getItem(i);
			titles.add(item.get("title"));
		}
		return titles;
	}

	/**
	 * The device's media provider, as far as the camera intent needs it: Android hands the camera a content URI for the
	 * file:// EXTRA_OUTPUT of an app of targetSdk 22 (MediaStore.scanFile); the camera writes to the file behind it.
	 */
	public static class Media extends ContentProvider {
		private static final List<String> files = new ArrayList<>();

		static File file(Uri uri) {
			return new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			files.add(arg);
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
			return b;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private interface Probe<T> {
		T get();
	}

	private static <T> T waitFor(Probe<T> probe, long ms) {
		long end = System.currentTimeMillis() + ms;
		T t;
		while ((t = probe.get()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out in " + AppHost.current() + ", toast " + AppHost.toast());
			}
			AppHost.run(20);
		}
		return t;
	}

	private static View find(View v, java.util.function.Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
