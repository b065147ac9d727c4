/*
 * Walks the four-screen region picker against the stub backend. After each step it checks the rows
 * shown and Constants.regionMaps, the shared list the choices are collected in. Each pick appends
 * a map holding id, name and level type, and going back removes the last one. The street level, or
 * a district without streets, ends the chain by opening DriverInfoActivity. rows and pick read the
 * list through its adapter, building each row view rather than relying on laid-out children.
 */
package net.wr.region;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.wr.AppHost;
import net.wr.AppTestRunner;
import net.wr.activity.main.MainActivity;
import net.wr.activity.user.DriverInfoActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The resident-region chain Province, City, Downtown, Street, started by intent. */
@RunWith(AppTestRunner.class)
public class RegionPickerTest {

	/**
	 * Servers start once for the class with the backend's seeded regions.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
		stub.backend.Backend.reset();
	}

	/** Each level lists the server's regions under the one picked; the street passes the four choices on to DriverInfo. */
	@Test
	public void pickResidentRegion() {
		MainActivity main = AppHost.login("13800000002", "123456");
		main.startActivity(new Intent(main, ProvinceActivity.class));
		AppHost.runUntil(ProvinceActivity.class, 5000);
		// rows() also waits for the adapter, which is set only when the region list arrives.
		assertEquals(List.of("广东省", "浙江省"), rows());
		pick("广东省", CityActivity.class);
		// Each level's title shows the choice made on the level before it.
		assertEquals("广东省", title());
		assertEquals(List.of("广州市", "深圳市", "东莞市"), rows());
		pick("深圳市", DowntownActivity.class);
		assertEquals(List.of("南山区", "盐田区"), rows());
		pick("南山区", StreetActivity.class);
		assertEquals("南山区", title());
		assertEquals(List.of("南头街道", "蛇口街道"), rows());
		pick("蛇口街道", DriverInfoActivity.class);
		// type numbers the level from 1 for province to 4 for street.
		assertEquals("[{440000 广东省 1}, {440300 深圳市 2}, {440305 南山区 3}, {440305002 蛇口街道 4}]", choices());
	}

	/**
	 * Going back drops the choice of the level left, leaving a screen for home and back drops none; a district without
	 * streets goes straight on to DriverInfo.
	 */
	@Test
	public void backDropsTheChoiceAndNoStreetsGoesStraightOn() {
		MainActivity main = AppHost.login("13800000002", "123456");
		main.startActivity(new Intent(main, ProvinceActivity.class));
		AppHost.runUntil(ProvinceActivity.class, 5000);
		// Waits for the province list before picking from it.
		rows();
		pick("广东省", CityActivity.class);
		pick("深圳市", DowntownActivity.class);
		// Going home and returning must keep both choices; only back drops one.
		AppHost.leaveAndReturn();
		assertEquals("[{440000 广东省 1}, {440300 深圳市 2}]", choices());
		// Back from the district level drops the city choice.
		AppHost.click(R.id.ll_back);
		AppHost.runUntil(CityActivity.class, 5000);
		assertEquals("[{440000 广东省 1}]", choices());
		AppHost.leaveAndReturn();
		assertEquals("[{440000 广东省 1}]", choices());
		AppHost.click(R.id.ll_back);
		AppHost.runUntil(ProvinceActivity.class, 5000);
		assertEquals("[]", choices());
		AppHost.leaveAndReturn();
		pick("广东省", CityActivity.class);
		pick("东莞市", DowntownActivity.class);
		pick("长安镇", DriverInfoActivity.class); // through StreetActivity, which finds no streets
		// Three entries: the street level added nothing.
		assertEquals("[{440000 广东省 1}, {441900 东莞市 2}, {441901 长安镇 3}]", choices());
	}

	/** The names the list in front shows, once the server answered. */
	private static List<String> rows() {
		// Polls up to 5 s for an adapter, then builds each row's view to read its row_title.
		ListView lv = AppHost.view(R.id.lv);
		long end = System.currentTimeMillis() + 5000;
		while (lv.getAdapter() == null && System.currentTimeMillis() < end) {
			AppHost.run(50);
		}
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.row_title)).getText().toString());
		}
		return names;
	}

	/** Taps the row of that name; the next screen comes. */
	private static void pick(String name, Class<? extends Activity> next) {
		// The name must be among the rows shown.
		int i = rows().indexOf(name);
		ListView lv = AppHost.view(R.id.lv);
		ListAdapter adapter = lv.getAdapter();
		// The click goes to item_ll inside a freshly built row view, so the adapter must attach
		// the listener there.
		AppHost.click(adapter.getView(i, null, lv).findViewById(R.id.item_ll));
		AppHost.runUntil(next, 5000);
	}

	private static String title() {
		return AppHost.<TextView>view(R.id.region_title).getText().toString();
	}

	/**
	 * Renders regionMaps in order as {id name type} entries for compact comparison.
	 */
	private static String choices() {
		List<String> l = new ArrayList<>();
		for (Map<String, String> m : Constants.regionMaps) {
			l.add("{" + m.get("id") + " " + m.get("name") + " " + m.get("type") + "}");
		}
		return l.toString();
	}
}
