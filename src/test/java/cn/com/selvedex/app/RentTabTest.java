/*
 * Robolectric tests for the rent tab of MainActivity and the screens it opens: bike and shop
 * lists, the map, search, city and scenic-spot choice, bike and shop detail, filter and brand
 * choice. One backend is started for the whole class, so its tables are shared; a test that adds
 * rows with copies or reroutes a path with route or failing undoes it in finally, either by
 * removing the rows or by starting the backend again. The list helpers measure and lay out a list
 * to get its real row views, and laying out the last row is also what asks for the next page.
 * startMain sets the city the way the splash leaves it before building MainActivity, and page(i)
 * gives the view of the tab's page i: 0 bikes, 1 shops, 2 map.
 */
package cn.com.selvedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.com.selvedex.app.activity.BikeFiltrateListActivity;
import cn.com.selvedex.app.activity.BikeInfoActivity;
import cn.com.selvedex.app.activity.BrandListActivity;
import cn.com.selvedex.app.activity.ChooseCityActivity;
import cn.com.selvedex.app.activity.ChooseCityAndViewspotActivity;
import cn.com.selvedex.app.activity.ChooseProvinceActivity;
import cn.com.selvedex.app.activity.CreateDealActivity;
import cn.com.selvedex.app.activity.FiltrateActivity;
import cn.com.selvedex.app.activity.LoginActivity;
import cn.com.selvedex.app.activity.MainActivity;
import cn.com.selvedex.app.activity.StoreBikeDetailActivity;
import cn.com.selvedex.app.activity.StoreInfoActivity;
import cn.com.selvedex.app.activity.StoreMapActivity;
import cn.com.selvedex.app.fragment.CityFragmenty;
import cn.com.selvedex.app.fragment.MapFragment;
import cn.com.selvedex.app.model.Bike;
import cn.com.selvedex.app.model.City;
import cn.com.selvedex.app.model.FiltrateToServer;
import cn.com.selvedex.app.model.Store;
import cn.com.selvedex.app.model.StoreInfo;
import totem.activity.PhotoBrowserActivity;
import totem.util.JSONParser;
import totem.widget.PullToRefreshListView;

/**
 * The rent tab (MainActivity's first tab): bike list, shop list, map, search and city choice.
 */
@RunWith(RobolectricTestRunner.class)
public class RentTabTest {
    /**
     * Runs after every test, so later tests don't see work left over from earlier ones in the
     * shared backend.
     */
    @After
    public void drain() {
        TestSupport.drain();
    }


    /**
     * Started once for the class rather than per test, hence the cleanup each test does for its
     * own changes.
     */
    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    /**
     * Set by startMain or directly by a test, and read by page, search, openPicker and returnPick.
     */
    private MainActivity main;

    private MainActivity startMain() {
        // what the splash leaves behind: the located city
        Application.setCityInfo(Application.getDefaultCityInfo());
        // The city must be set before setup, as MainActivity's first loads run during it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /** Adds n copies of a seed bike to the backend; the caller removes them. */
    private static List<JsonObject> copies(long bikeId, int n) {
        return copies("bikes", "bike_id", bikeId, n);
    }

    /** Adds n copies of a seed entity (a bike, a shop) to the backend; the caller removes them. */
    private static List<JsonObject> copies(String table, String idKey, long id, int n) {
        Backend b = Backend.current();
        List<JsonObject> extra = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // deepCopy keeps the seed row unchanged; the copy gets the next free id and goes into
            // the live table.
            JsonObject copy = b.find(table, idKey, id).deepCopy();
            copy.addProperty(idKey, b.nextId(table, idKey));
            b.table(table).add(copy);
            extra.add(copy);
        }
        // The copies are returned so that the caller's removeAll can take out exactly these rows.
        return extra;
    }

    static PullToRefreshListView list(View root) {
        return (PullToRefreshListView) root.findViewById(R.id.bike_listView);
    }

    /** The rows of a list with header and footer views, as the adapter holds them. */
    static int rows(ListView list) {
        // -1 while there is no adapter, so waiting for a count of 0 or more means waiting for the
        // first adapter; getCount here includes headers and footers, which are taken off.
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static Object row(ListView list, int i) {
        // i counts data rows, so the header count is added.
        return list.getItemAtPosition(list.getHeaderViewsCount() + i);
    }

    /** Lays the list out and returns the view of row i. */
    static View rowView(ListView list, int i) {
        // An exact 480 by 4000 layout is tall enough for every row of a page to get a child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Children exist only from the first visible position on; for example with one header, row
        // 9 and nothing scrolled, the child at index 10 is returned.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    static void click(ListView list, int i) {
        int pos = list.getHeaderViewsCount() + i;
        // The click uses the laid-out row view, the position counting headers, and the adapter's
        // id for it.
        list.performItemClick(rowView(list, i), pos, list.getItemIdAtPosition(pos));
    }

    static void pullDown(ListView list) {
        // The list is moved to the top and laid out before the gesture.
        list.setSelection(0);
        rowView(list, 0);
        long t = SystemClock.uptimeMillis();
        // Down at y 10, move to y 1000, up, all at the same timestamp: a long pull that makes the
        // list reload from its first page.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    private View page(int i) {
        // The tab is the first fragment of the activity, and its child fragments are in page
        // order.
        return main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .getFragments().get(i).getView();
    }

    @Test
    public void bikeListShowsCityBikesRefreshesPagesAndOpensBike() {
        // 11 bikes in Beijing: a full first page and one more
        List<JsonObject> extra = copies(2, 4);
        try {
            startMain();
            PullToRefreshListView list = list(page(0));
            // The first page holds 10 of the 11.
            TestSupport.waitFor(() -> rows(list) == 10);
            // nearest shop first: 王府井骑行驿站 (store 2), its 崔克DomaneAL2
            View first = rowView(list, 0);
            assertEquals("崔克DomaneAL2", ((TextView) first.findViewById(R.id.brand_store_name)).getText().toString());
            assertEquals("王府井骑行驿站", text(first.findViewById(R.id.first_icon_text)));
            assertEquals("库存1辆 120元/日", text(first.findViewById(R.id.second_icon_text)));

            // Laying out row 9 shows the end of the list, and the eleventh bike arrives as the
            // next page.
            rowView(list, 9); // the end of the list shows: the next page is asked for
            TestSupport.waitFor(() -> rows(list) == 11);
            pullDown(list);
            // The pull reloads page one only, back to 10 rows.
            TestSupport.waitFor(() -> rows(list) == 10);

            click(list, 0);
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(BikeInfoActivity.class.getName(), open.getComponent().getClassName());
            // A click opens the bike's detail with the bike id, shop id and shop name of the row.
            assertEquals(3L, open.getLongExtra("bike_id", 0));
            assertEquals(2L, open.getLongExtra("store_id", 0));
            assertEquals("王府井骑行驿站", open.getStringExtra("store_name"));
        } finally {
            // The copies are removed even when an assert fails, because later tests count the seed
            // bikes.
            Backend.current().table("bikes").removeAll(extra);
        }
    }

    @Test
    public void withoutALocationFixTheTabShowsTheDefaultCitysBikesShopsAndMap() {
        // No location fix for the whole test; it is restored in finally for the other tests.
        LocationClient.setFixAvailable(false); // no fix at the splash, nor later
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Without a fix the tab falls back to Beijing and still fills the bike list, the shop
            // list and the map.
            assertEquals("北京市", ((TextView) main.findViewById(R.id.city_name)).getText().toString());
            PullToRefreshListView bikes = list(page(0));
            TestSupport.waitFor(() -> rows(bikes) == 7);
            main.findViewById(R.id.bikeShop_list).performClick();
            PullToRefreshListView shops = list(page(1));
            TestSupport.waitFor(() -> rows(shops) == 3);
            main.findViewById(R.id.city_map).performClick();
            TestSupport.idle();
            settle(((MapView) page(2).findViewById(R.id.bmapView)).getMap(), 3);
            // No city code was stored, since nothing was located.
            assertNull(Application.getCityInfo().getCityCode());
        } finally {
            LocationClient.setFixAvailable(true);
        }
    }

    @Test
    public void rentAsksToLogInRefusesEmptyStockAndOpensOrderForm() {
        startMain();
        PullToRefreshListView list = list(page(0));
        TestSupport.waitFor(() -> rows(list) == 7);
        rowView(list, 0).findViewById(R.id.rent_instant).performClick();
        // Renting while logged out shows a dialog whose positive button opens the login screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.app_login_hint), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TestSupport.login("13800000001");
        // Row 2 is a bike with no stock.
        assertEquals(0, ((Bike) row(list, 2)).getStock());
        rowView(list, 2).findViewById(R.id.rent_instant).performClick();
        // A bike with no stock is refused with a toast and nothing is started.
        assertEquals(main.getString(R.string.no_bike_currently), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        rowView(list, 0).findViewById(R.id.rent_instant).performClick();
        Intent order = shadowOf(main).getNextStartedActivity();
        // With stock and a logged-in user, the order form opens for the row's bike and shop.
        assertEquals(CreateDealActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(3L, order.getLongExtra("bike_id", 0));
        assertEquals(2L, order.getLongExtra("store_id", 0));
    }

    @Test
    public void shopListShowsCityShopsAndOpensShopWithItsBikes() {
        startMain();
        main.findViewById(R.id.bikeShop_list).performClick();
        PullToRefreshListView shops = list(page(1));
        TestSupport.waitFor(() -> rows(shops) == 3);
        View first = rowView(shops, 0);
        assertEquals("王府井骑行驿站", ((TextView) first.findViewById(R.id.brand_store_name)).getText().toString());
        assertEquals("北京市东城区王府井大街88号", text(first.findViewById(R.id.second_icon_text)));
        assertEquals("01065120002", text(first.findViewById(R.id.third_icon_text)));
        click(shops, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreInfoActivity.class.getName(), open.getComponent().getClassName());
        // The shop screen is opened with the shop id in the s_id extra.
        assertEquals(2L, open.getLongExtra("s_id", 0));

        StoreInfoActivity info = Robolectric.buildActivity(StoreInfoActivity.class, open).setup().get();
        ListView bikes = (ListView) info.findViewById(R.id.store_info_listview);
        // The shop screen lists the shop's bikes and fills its name, address, count and manager
        // from the same load.
        TestSupport.waitFor(() -> rows(bikes) == 3);
        assertEquals("王府井骑行驿站", ((TextView) info.findViewById(R.id.store_info_name)).getText().toString());
        assertEquals("北京市东城区王府井大街88号", ((TextView) info.findViewById(R.id.store_info_loc)).getText().toString());
        assertEquals("2辆", ((TextView) info.findViewById(R.id.bike_amount)).getText().toString());
        assertEquals("李建国", ((TextView) info.findViewById(R.id.store_info_manager)).getText().toString());
        assertEquals("日租 30元", text(rowView(bikes, 1).findViewById(R.id.second_icon_text)));
        click(bikes, 1);
        Intent bike = shadowOf(info).getNextStartedActivity();
        assertEquals(BikeInfoActivity.class.getName(), bike.getComponent().getClassName());
        // A bike row of the shop screen opens that bike with the shop's name.
        assertEquals(4L, bike.getLongExtra("bike_id", 0));
        assertEquals("王府井骑行驿站", bike.getStringExtra("store_name"));
    }

    static List<Overlay> overlays(BaiduMap map, Class<?> kind) {
        // Keeps the map overlays that are instances of the given type, in the map's order.
        List<Overlay> out = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (kind.isInstance(o)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Waits for the markers, then for any reload still under way (the page loads twice). */
    static void settle(BaiduMap map, int markers) {
        // First the expected number of shop markers.
        TestSupport.waitFor(() -> overlays(map, Marker.class).size() == markers);
        // Then half a second of wall time with the looper idling, so a second load still under way
        // ends before the asserts and does not change the overlays after them.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            TestSupport.idle();
        }
    }

    @Test
    public void mapMarksEachShopWithRingsAndItsWindowOpensTheShop() {
        startMain();
        main.findViewById(R.id.city_map).performClick();
        TestSupport.idle();
        BaiduMap map = ((MapView) page(2).findViewById(R.id.bmapView)).getMap();
        settle(map, 3);
        // Three shop markers come with two circles and two text overlays.
        assertEquals(2, overlays(map, Circle.class).size());
        assertEquals(2, overlays(map, Text.class).size());

        Marker nearest = (Marker) overlays(map, Marker.class).get(0);
        // Clicking the nearest marker opens an info window with the shop's name, street and first
        // bike.
        assertTrue(map.performMarkerClick(nearest));
        View window = map.getInfoWindow().getView();
        assertEquals("王府井骑行驿站", text(window.findViewById(R.id.store_name)));
        assertEquals("王府井大街88号", text(window.findViewById(R.id.location)));
        assertTrue(text(window.findViewById(R.id.first_bike_info)).startsWith("崔克DomaneAL2 押金3000元"));
        // Clicking the window opens the shop screen.
        window.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2L, open.getLongExtra("s_id", 0));
        map.performMapClick(nearest.getPosition());
        // A click elsewhere on the map closes the info window.
        assertNull(map.getInfoWindow());
    }

    @Test
    public void theMapLocatesOnlyWhileItIsShown() throws Exception {
        Application.setCityInfo(Application.getDefaultCityInfo());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.city_map).performClick();
        TestSupport.idle();
        // The map fragment's own location client is private, so it is read through reflection to
        // add a listener that counts fixes.
        Field client = MapFragment.class.getDeclaredField("mLocClient");
        client.setAccessible(true);
        int[] fixes = {0};
        Object mapPage = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .getFragments().get(2);
        ((LocationClient) client.get(mapPage)).registerLocationListener(location -> fixes[0]++);
        // While the activity is paused, a connectivity broadcast with three seconds of looper time
        // must bring no fix.
        controller.pause();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // e.g. the wifi comes back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, fixes[0]);
        // After resume a fix arrives within one second of idled looper time.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(fixes[0] > 0);
    }

    @Test
    public void aPagerRestoredOnTheMapSearchesTheMap() {
        Application.setCityInfo(Application.getDefaultCityInfo());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.city_map).performClick();
        TestSupport.idle();
        // recreate brings the pager back on the map page, whose map must still load and search.
        main = controller.recreate().get(); // e.g. a rotation: the pager comes back on the map page
        BaiduMap map = ((MapView) page(2).findViewById(R.id.bmapView)).getMap();
        settle(map, 3);
        search("王府井");
        // Searching for the keyword leaves one shop marker.
        settle(map, 1);
    }

    @Test
    public void storeMapShowsTheShopMarkerAndName() {
        Store store = JSONParser.fromJson("{\"store_id\":2,\"name\":\"王府井骑行驿站\",\"latitude\":39.914,"
                + "\"longitude\":116.411}", Store.class);
        // The shop is passed in the store extra, so the map screen shows it without loading
        // anything.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreMapActivity.class).putExtra("store", store);
        StoreMapActivity activity = Robolectric.buildActivity(StoreMapActivity.class, intent).setup().get();
        assertEquals("车店位置", ((TextView) activity.findViewById(R.id.navi_title)).getText().toString());
        BaiduMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        List<Overlay> markers = overlays(map, Marker.class);
        assertEquals(1, markers.size());
        LatLng at = ((Marker) markers.get(0)).getPosition();
        // GCJ-02 to BD-09 moves a Beijing point about 0.006 degrees north and east
        assertEquals(39.920, at.latitude, 0.002);
        assertEquals(116.417, at.longitude, 0.002);
        assertTrue(map.performMarkerClick((Marker) markers.get(0)));
        // The marker's info window is a Button labelled with the shop name.
        assertEquals("王府井骑行驿站", ((Button) map.getInfoWindow().getView()).getText().toString());
    }

    @Test
    public void searchReloadsThePageWithTheKeywordAndRefusesSpecialCharacters() {
        startMain();
        PullToRefreshListView list = list(page(0));
        TestSupport.waitFor(() -> rows(list) == 7);
        EditText input = (EditText) main.findViewById(R.id.input_where_to);
        input.setText("崔克");
        main.findViewById(R.id.search_where_to).performClick();
        // A keyword search reloads the bike page with only bike 3.
        TestSupport.waitFor(() -> rows(list) == 1);
        assertEquals(3L, ((Bike) row(list, 0)).getBike_id());

        // The adapter is held to tell whether the list was reloaded.
        Object shown = list.getAdapter();
        // A keyword with an apostrophe is refused with a toast before any search.
        input.setText("崔克'");
        main.findViewById(R.id.search_where_to).performClick();
        assertEquals(main.getString(R.string.special_char), ShadowToast.getTextOfLatestToast());
        settleFor(300);
        // After 300 ms the same adapter is still set, so no reload took place.
        assertTrue(shown == list.getAdapter());
    }

    static boolean allOfBrand(ListView list, String brand) {
        // A list with no rows counts as all of the brand.
        for (int i = 0; i < rows(list); i++) {
            if (!brand.equals(((Bike) row(list, i)).getBrand_name())) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void loadMoreAfterASearchAppendsTheSearchsNextPage() {
        // One seed bike of the brand plus eleven copies: twelve, a full page and two more.
        List<JsonObject> extra = copies(3, 11); // 12 bikes of 崔克 in Beijing
        try {
            startMain();
            PullToRefreshListView list = list(page(0));
            TestSupport.waitFor(() -> rows(list) == 10);
            search("崔克");
            TestSupport.waitFor(() -> allOfBrand(list, "崔克"));
            rowView(list, 9); // the end of the list shows: the next page is asked for
            // The next page appends the search's remaining two, not the next page of the
            // unfiltered list.
            TestSupport.waitFor(() -> rows(list) > 10);
            assertEquals(12, rows(list));
            assertTrue(allOfBrand(list, "崔克"));
        } finally {
            Backend.current().table("bikes").removeAll(extra);
        }
    }

    private void search(String keyword) {
        ((EditText) main.findViewById(R.id.input_where_to)).setText(keyword);
        // The search button reloads the page that is shown with the keyword typed.
        main.findViewById(R.id.search_where_to).performClick();
    }

    /** Pulls the list down and waits for the rows of the refresh. */
    static void refresh(ListView list) {
        // A refresh is seen as a new adapter being set on the list.
        Object shown = list.getAdapter();
        pullDown(list);
        TestSupport.waitFor(() -> list.getAdapter() != shown);
    }

    @Test
    public void pullToRefreshAfterASearchKeepsTheSearch() {
        startMain();
        PullToRefreshListView bikes = list(page(0));
        TestSupport.waitFor(() -> rows(bikes) == 7);
        search("崔克");
        TestSupport.waitFor(() -> rows(bikes) == 1);
        // The refresh reloads the search's results, not the whole city.
        refresh(bikes);
        assertEquals(1, rows(bikes));
        assertEquals(3L, ((Bike) row(bikes, 0)).getBike_id());

        main.findViewById(R.id.bikeShop_list).performClick();
        PullToRefreshListView shops = list(page(1));
        TestSupport.waitFor(() -> rows(shops) == 3);
        // The same search on the shop page narrows it to one shop, and a refresh keeps that.
        search("王府井");
        TestSupport.waitFor(() -> rows(shops) == 1);
        refresh(shops);
        assertEquals(1, rows(shops));
        assertEquals("王府井骑行驿站", ((Store) row(shops, 0)).getName());
    }

    /** The backend answers these paths with an HTTP error (not found) until it is started again. */
    static void failing(String... paths) {
        for (String path : paths) {
            // A null handler takes the path's route away.
            Backend.current().route(path, null);
        }
    }

    /** Shows the end of each list, which asks for its next page, and waits for a toast from each. */
    static void loadMoreFails(ListView... lists) {
        // Toasts are counted before, and each list must add exactly one for its failed page.
        int toasts = ShadowToast.shownToastCount();
        for (ListView list : lists) {
            // Laying out row 9 shows the end of each list, which asks for page 2.
            rowView(list, 9);
        }
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == toasts + lists.length);
    }

    @Test
    public void aPageNotLoadedIsAskedForAgainAndANewLocationListsFromPageOne() {
        try {
            // Four copies of bike 2 and eight of shop 2 make 11 bikes and 11 shops in Beijing.
            copies(2, 4); // 11 bikes and 11 shops in Beijing
            copies("stores", "store_id", 2, 8);
            startMain();
            PullToRefreshListView bikes = list(page(0));
            PullToRefreshListView shops = list(page(1));
            TestSupport.waitFor(() -> rows(bikes) == 10 && rows(shops) == 10);
            // the server refuses page 2, then can't give it, then gives it
            Backend.current().route("/bike/list", r -> Backend.fail(Backend.ERR, "系统维护中"));
            Backend.current().route("/store/list", r -> Backend.fail(Backend.ERR, "系统维护中"));
            loadMoreFails(bikes, shops);
            // Then the paths fail at the HTTP level.
            failing("/bike/list", "/store/list");
            loadMoreFails(bikes, shops);
            // A restarted backend has only the seed rows, so the copies are added again.
            TestSupport.startBackend();
            copies(2, 4);
            copies("stores", "store_id", 2, 8);
            rowView(bikes, 9);
            rowView(shops, 9);
            // Showing the end again asks for page 2 once more, so both lists reach 11.
            TestSupport.waitFor(() -> rows(bikes) == 11 && rows(shops) == 11);

            // A location success broadcast makes both lists load from page one again, back to 10.
            RuntimeEnvironment.getApplication().sendOrderedBroadcast(
                    new Intent("cn.com.selvedex.app.bike.getLocation.success"), null);
            TestSupport.waitFor(() -> rows(bikes) == 10 && rows(shops) == 10);
        } finally {
            // Restarting the backend in finally brings back the seed tables and routes whatever
            // the test left.
            TestSupport.startBackend();
        }
    }

    /** Opens the rent tab with its map, the city and scenic picker, and a CityFragmenty, and closes them. */
    private static void openAndClose() {
        Application.setCityInfo(Application.getDefaultCityInfo());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The map page is opened as well, so its requests are made too.
        main.get().findViewById(R.id.city_map).performClick();
        ActivityController<ChooseCityAndViewspotActivity> picker =
                Robolectric.buildActivity(ChooseCityAndViewspotActivity.class).setup();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // A CityFragmenty in a bare FragmentActivity, committed at once so its requests start now.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CityFragmenty()).commitNow();
        // All three screens are destroyed before any answer can come, while the caller holds the
        // backend's monitor.
        main.pause().stop().destroy();
        picker.pause().stop().destroy();
        host.pause().stop().destroy();
    }

    @Test
    public void answersAfterTheScreensAreClosedChangeNothing() {
        try {
            synchronized (Backend.current()) { // the backend answers once the screens are closed
                openAndClose();
            }
            // The drain delivers the answers to screens already gone; the test passes if nothing
            // throws.
            TestSupport.drain();
            // again, with requests that fail
            failing("/bike/list", "/store/list", "/area/all_cities_include_stores");
            synchronized (Backend.current()) {
                openAndClose();
            }
            TestSupport.drain();
        } finally {
            TestSupport.startBackend();
        }
    }

    static void settleFor(long ms) {
        // Idles the main looper repeatedly for the given wall-clock milliseconds.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            TestSupport.idle();
        }
    }

    private ChooseCityAndViewspotActivity openPicker() {
        startMain();
        // the located city's first page is in before the pick, so its reply can't arrive after the new one's
        PullToRefreshListView first = list(page(0));
        // The located city's first page is waited for before the pick.
        TestSupport.waitFor(() -> rows(first) > 0);
        main.findViewById(R.id.choose_city).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The picker is started for result with request code 1 and the current city's name.
        assertEquals(1, request.requestCode);
        assertEquals("北京市", request.intent.getStringExtra("cityName"));
        // Kept so returnPick can hand the result back for this same request.
        pickerRequest = request.intent;
        // The picker is built from the intent MainActivity asked for.
        return Robolectric.buildActivity(ChooseCityAndViewspotActivity.class, request.intent).setup().get();
    }

    private Intent pickerRequest;

    private void returnPick(Activity picker) {
        // The picker must have finished after the pick before its result intent is passed back to
        // main.
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(pickerRequest, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void cityPickedByLetterGoesBackToTheTabWhichReloadsForIt() {
        ChooseCityAndViewspotActivity picker = openPicker();
        ListView cities = (ListView) picker.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.bike_listView);
        // The city list has two rows.
        TestSupport.waitFor(() -> rows(cities) == 2);
        View shanghai = rowView(cities, 1);
        // Each city row shows the first letter of its group.
        assertEquals("S", ((TextView) shanghai.findViewById(R.id.text_first_char_hint)).getText().toString());
        assertEquals("上海市", ((TextView) shanghai.findViewById(R.id.text_city_name)).getText().toString());
        click(cities, 1);
        returnPick(picker);

        TextView title = (TextView) main.findViewById(R.id.city_name);
        // Main's title changes to the picked city, and the bike page reloads with that city's
        // shops.
        TestSupport.waitFor(() -> "上海".equals(title.getText().toString()));
        PullToRefreshListView list = list(page(0));
        TestSupport.waitFor(() -> rows(list) == 3 && ((Bike) row(list, 0)).getStore_id() >= 4);
        // The picked city's coordinates and bike-shop city code are stored as the city info.
        assertEquals("289", Application.getCityInfo().getBikeStoreCityCode());
        assertEquals(31.240, Application.getCityInfo().getLatitude(), 0.05);
    }

    @Test
    public void scenicSpotPickedFromHotGridListsItsShopsBikes() {
        ChooseCityAndViewspotActivity picker = openPicker();
        // The scenic-spot tab is the picker's second fragment.
        picker.findViewById(R.id.btn_chooseviewspot).performClick();
        TestSupport.idle();
        View scenic = picker.getSupportFragmentManager().getFragments().get(1).getView();
        GridView hot = (GridView) scenic.findViewById(R.id.gv_ChooseCityAndViewspot);
        TestSupport.waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 1);
        assertEquals("热门景区", ((TextView) scenic.findViewById(R.id.tv_hotcity)).getText().toString());
        // A null view is passed because the grid click reads only the position.
        hot.performItemClick(null, 0, 0);
        // The result marks a scenic spot with isCity false.
        assertFalse(shadowOf(picker).getResultIntent().getBooleanExtra("isCity", true));
        returnPick(picker);

        TextView title = (TextView) main.findViewById(R.id.city_name);
        TestSupport.waitFor(() -> "颐和园".equals(title.getText().toString()));
        PullToRefreshListView list = list(page(0));
        // The bike page then lists only the bikes of the spot's shop, store 1.
        TestSupport.waitFor(() -> rows(list) == 2 && ((Bike) row(list, 0)).getStore_id() == 1);
        assertFalse(Application.getCityInfo().isCity());
    }

    @Test
    public void provinceThenCityReturnsTheCityOfAreaList() {
        ChooseProvinceActivity provinces = Robolectric.buildActivity(ChooseProvinceActivity.class).setup().get();
        ListView list = (ListView) provinces.findViewById(R.id.bike_listView);
        TestSupport.waitFor(() -> rows(list) == 3);
        assertEquals("广东省", ((TextView) rowView(list, 2).findViewById(R.id.citylist_city_name)).getText().toString());
        click(list, 2);
        ShadowActivity.IntentForResult request = shadowOf(provinces).getNextStartedActivityForResult();
        // Picking row 2 starts the city list for result with province_position 2.
        assertEquals(2, request.intent.getIntExtra("province_position", -1));

        ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, request.intent).setup().get();
        ListView cityList = (ListView) cities.findViewById(R.id.bike_listView);
        // The city activity builds its list from the extra without a wait, one city here.
        assertEquals(1, rows(cityList));
        assertEquals("257", ((TextView) rowView(cityList, 0).findViewById(R.id.citylist_city_id)).getText().toString());
        click(cityList, 0);
        Intent result = shadowOf(cities).getResultIntent();
        assertEquals("广州市", ((City) result.getSerializableExtra("city")).getCity_name());
        // The result carries the picked City and its three districts.
        assertEquals(3, result.getStringArrayListExtra("districts").size());

        shadowOf(provinces).receiveResult(request.intent, Activity.RESULT_OK, result);
        // Given RESULT_OK, the province screen finishes and passes on the very same result intent.
        assertTrue(provinces.isFinishing());
        assertTrue(result == shadowOf(provinces).getResultIntent());
    }

    static String shown(Activity a, int id) {
        // The text of a TextView found in the activity by id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bikeDetailsShowTheBikeAndAPhotoOpensTheBrowser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BikeInfoActivity.class)
                .putExtra("store_id", 1L).putExtra("bike_id", 1L).putExtra("store_name", "颐和园单车行");
        BikeInfoActivity info = Robolectric.buildActivity(BikeInfoActivity.class, intent).setup().get();
        // Bike 1 of shop 1 is loaded; the shop name comes from the intent extra, not the reply.
        TestSupport.waitFor(() -> "捷安特".equals(shown(info, R.id.bike_brand)));
        assertEquals("颐和园单车行", shown(info, R.id.bike_belong_to));
        assertEquals("山地车", shown(info, R.id.bike_type));
        assertEquals("ATX777", shown(info, R.id.bike_kind));
        assertEquals("60元", shown(info, R.id.bike_per_day));
        assertEquals("1500元", shown(info, R.id.bike_pledge));
        // With two photos the third thumbnail is GONE.
        assertEquals(View.GONE, info.findViewById(R.id.bike_info_iv3).getVisibility());
        info.findViewById(R.id.bike_info_iv2).performClick();
        Intent photos = shadowOf(info).getNextStartedActivity();
        assertEquals(PhotoBrowserActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(2, photos.getStringArrayListExtra("photos").size());
        // The browser gets both photos and starts at index 1, the thumbnail clicked.
        assertEquals(1, photos.getIntExtra("current_item", -1));

        // A StoreInfo with one bike, passed in the store_info extra so nothing is loaded.
        StoreInfo store = JSONParser.fromJson("{\"name\":\"王府井骑行驿站\",\"bikes\":[{\"bike_id\":4,\"store_id\":2,"
                + "\"brand_name\":\"骓驰\",\"series\":\"折叠F8\",\"rent_per_day\":30,\"stock\":1,\"images\":[]}]}",
                StoreInfo.class);
        StoreBikeDetailActivity detail = Robolectric.buildActivity(StoreBikeDetailActivity.class,
                new Intent(info, StoreBikeDetailActivity.class).putExtra("store_info", store)).setup().get();
        ListView bikes = (ListView) detail.findViewById(R.id.storeinfo_bike_listview);
        assertEquals("1辆", shown(detail, R.id.bike_amount));
        assertEquals("骓驰折叠F8", ((TextView) rowView(bikes, 0).findViewById(R.id.brand_store_name)).getText().toString());
        click(bikes, 0);
        Intent bike = shadowOf(detail).getNextStartedActivity();
        assertEquals(4L, bike.getLongExtra("bike_id", 0));
        // A bike row opens that bike with the shop's name.
        assertEquals("王府井骑行驿站", bike.getStringExtra("store_name"));
    }

    @Test
    public void filterOffersBrandsAndPricesAndListsOnlyMatchingBikes() {
        FiltrateActivity filter = Robolectric.buildActivity(FiltrateActivity.class).setup().get();
        // The first brand slot's first item is the no-brand choice, and the second slot's second
        // item is a brand from the server.
        CheckedTextView any = (CheckedTextView) filter.findViewById(R.id.brand_filtrate1).findViewById(R.id.tv_filtrate_price1);
        CheckedTextView xds = (CheckedTextView) filter.findViewById(R.id.brand_filtrate2).findViewById(R.id.tv_filtrate_price2);
        TestSupport.waitFor(() -> "喜德盛".equals(xds.getText().toString()));
        assertEquals("其他", ((TextView) filter.findViewById(R.id.brand_filtrate4).findViewById(R.id.tv_filtrate_price3)).getText());
        TextView cheapest = (TextView) filter.findViewById(R.id.tv_filtrate_price2);
        assertEquals("¥ 30以下", cheapest.getText().toString());
        // The cheapest price band, up to 30, and one brand are chosen; choosing a brand unchecks
        // the no-brand choice.
        cheapest.performClick();
        xds.performClick();
        assertTrue(xds.isChecked());
        assertFalse(any.isChecked());
        filter.findViewById(R.id.btn_filtrate_bike).performClick();
        Intent seek = shadowOf(filter).getNextStartedActivity();
        FiltrateToServer fts = (FiltrateToServer) seek.getSerializableExtra("filtrate");
        // The band's upper bound is sent as the highest daily rent.
        assertEquals("30", fts.getRent_per_day_high());

        BikeFiltrateListActivity found = Robolectric.buildActivity(BikeFiltrateListActivity.class, seek).setup().get();
        ListView list = (ListView) found.findViewById(R.id.filtratebike_listView);
        // A count of 0 or more means the adapter is set, as rows gives -1 before.
        TestSupport.waitFor(() -> rows(list) >= 0);
        assertEquals(1, rows(list));
        assertEquals("喜德盛逐日300", ((TextView) rowView(list, 0).findViewById(R.id.brand_store_name)).getText().toString());
        // Only bikes matching the chosen brand and band are listed, one here at 25 a day.
        assertEquals("25元/日", text(rowView(list, 0).findViewById(R.id.second_icon_text)));
    }

    @Test
    public void brandListPreselectsAndReturnsTheChosenBrands() {
        // The brand list is loaded into GlobalData first, as the brand screen reads it from there.
        GlobalData.getInstance().loadBrandList(null);
        TestSupport.waitFor(() -> !GlobalData.getInstance().getBrandList().isEmpty());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandListActivity.class).putExtra("main_brand", "捷安特");
        BrandListActivity brands = Robolectric.buildActivity(BrandListActivity.class, intent).setup().get();
        ListView list = (ListView) brands.findViewById(R.id.listView);
        assertEquals(11, rows(list));
        // The brand passed in main_brand is shown selected at row 0.
        assertTrue(rowView(list, 0).findViewById(R.id.icon).isSelected());
        rowView(list, 1).performClick();
        brands.findViewById(R.id.navi_right_save_edit).performClick();
        // Clicking a second brand and saving returns both names joined by a comma.
        assertEquals("捷安特,美利达", shadowOf(brands).getResultIntent().getStringExtra("main_brand"));

        // Without the extra nothing is selected, so one click returns just that brand.
        BrandListActivity plain = Robolectric.buildActivity(BrandListActivity.class).setup().get(); // no brand extra
        rowView((ListView) plain.findViewById(R.id.listView), 2).performClick();
        plain.findViewById(R.id.navi_right_save_edit).performClick();
        assertEquals("骓驰", shadowOf(plain).getResultIntent().getStringExtra("main_brand"));
    }

    @Test
    public void bikeWithFourPhotosShowsThreeThumbnails() {
        // Bike 1's seed row is changed in place, so its images are copied to put back in finally.
        JsonObject bike = Backend.current().find("bikes", "bike_id", 1);
        JsonElement images = bike.get("images").deepCopy();
        bike.getAsJsonArray("images").add("bike1a.png");
        bike.getAsJsonArray("images").add("bike1b.png");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BikeInfoActivity.class).putExtra("bike_id", 1L);
            BikeInfoActivity info = Robolectric.buildActivity(BikeInfoActivity.class, intent).setup().get();
            ImageView third = (ImageView) info.findViewById(R.id.bike_info_iv3);
            // Four photos in all; the third thumbnail is filled once its rounded drawable is set.
            TestSupport.waitFor(() -> third.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
            assertEquals(View.VISIBLE, third.getVisibility());
        } finally {
            bike.add("images", images);
        }
    }

    @Test
    public void storePhoneAsksForTheCallPermissionBeforeCalling() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreInfoActivity.class).putExtra("s_id", 2L);
        StoreInfoActivity info = Robolectric.buildActivity(StoreInfoActivity.class, intent).setup().get();
        TextView phone = (TextView) info.findViewById(R.id.store_info_phone);
        TestSupport.waitFor(() -> phone.getText().length() > 0);
        phone.performClick();
        // Clicking the phone asks for CALL_PHONE first.
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // What was started before the answer is not a call.
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(info).getNextStartedActivity().getAction())); // the request
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission granted and reported back, the call is started for the shop's
        // number.
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01065120002", call.getDataString());
    }

    @Test
    public void provinceListLeavesLoadingWhenTheServerRefuses() {
        // /area/list answers with an error reply and message for this test only.
        Backend.current().route("/area/list", r -> Backend.fail(Backend.ERR, "服务器忙"));
        try {
            Robolectric.buildActivity(ChooseProvinceActivity.class).setup();
            TestSupport.waitFor(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
            // The message is shown as a toast and the loading dialog is dismissed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            TestSupport.startBackend();
        }
    }

    @Test
    public void filterWithFewBrandsAndNoPriceBandsStillSubmits() {
        // The filter gets one brand and no price bands.
        Backend.current().route("/bike/preseek", r -> Backend.ok(JsonParser.parseString(
                "{\"brand\":[{\"brand_id\":1,\"name\":\"捷安特\"}],\"price\":[]}")));
        try {
            FiltrateActivity filter = Robolectric.buildActivity(FiltrateActivity.class).setup().get();
            // The 其他 choice sits in the fourth brand slot even with a single brand.
            CheckedTextView other = (CheckedTextView) filter.findViewById(R.id.brand_filtrate4).findViewById(R.id.tv_filtrate_price3);
            TestSupport.waitFor(() -> "其他".equals(other.getText().toString()));
            assertEquals("捷安特", ((TextView) filter.findViewById(R.id.brand_filtrate1).findViewById(R.id.tv_filtrate_price2)).getText());
            other.performClick();
            // The price slot clicked has no band behind it.
            filter.findViewById(R.id.tv_filtrate_price2).performClick();
            filter.findViewById(R.id.btn_filtrate_bike).performClick();
            FiltrateToServer fts = (FiltrateToServer) shadowOf(filter).getNextStartedActivity().getSerializableExtra("filtrate");
            assertEquals("", fts.getRent_per_day_high());
            // The highest rent is sent empty and the 其他 choice as brand id -1.
            assertEquals("-1", fts.getBrand_id()[0]);
        } finally {
            TestSupport.startBackend();
        }
    }

    @Test
    public void filteredListAsksForTheSamePageAgainAfterAFailedLoadMore() {
        List<String> pages = new ArrayList<>();
        // Records the page asked for by each request that reaches this handler, and always answers
        // with ten copies of bike 1.
        Backend.Handler tenBikes = r -> {
            pages.add(r.get("page_index"));
            JsonArray bikes = new JsonArray();
            for (int i = 0; i < 10; i++) {
                bikes.add(Backend.current().bikeJson(Backend.current().find("bikes", "bike_id", 1)));
            }
            return Backend.ok(bikes);
        };
        Backend.current().route("/bike/seek", tenBikes);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BikeFiltrateListActivity.class)
                    .putExtra("filtrate", new FiltrateToServer());
            BikeFiltrateListActivity found = Robolectric.buildActivity(BikeFiltrateListActivity.class, intent).setup().get();
            ListView list = (ListView) found.findViewById(R.id.filtratebike_listView);
            TestSupport.waitFor(() -> rows(list) == 10);
            // The next page fails at the HTTP level and never reaches the handler, so it is not
            // recorded.
            failing("/bike/seek");
            rowView(list, 9);
            TestSupport.drain();
            Backend.current().route("/bike/seek", tenBikes);
            // requestLayout makes the next layout report the end of the list again.
            list.requestLayout();
            rowView(list, 9);
            TestSupport.waitFor(() -> rows(list) == 20);
            // Only pages 1 and 2 reached the handler: after the failure page 2 was asked for
            // again, not page 3.
            assertEquals(Arrays.asList("1", "2"), pages);
        } finally {
            TestSupport.startBackend();
        }
    }

    /**
     * Reads the text part of an icon-and-text row item.
     */
    static String text(View iconText) {
        return ((TextView) iconText.findViewById(R.id.info_text)).getText().toString();
    }
}
