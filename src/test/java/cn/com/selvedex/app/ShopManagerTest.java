/*
 * Walks the shop manager's screens under Robolectric: the shop list and shop editor, the bike list
 * with its shop filter, the bike editor with photo uploads, and the payout accounts. Each test
 * starts a fresh Backend and logs in as the manager; screens are opened the way the Me tab opens
 * them, and results are checked both on the screens and in the backend's rows. Helpers wait for
 * lists (which always end with an add footer), answer the image picker with generated PNGs, and
 * hand an editor's result back to the finance list as Android would. GlobalData holds shared lists
 * that several screens read, so tests load them first and restore anything they change.
 */
package cn.com.selvedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.com.selvedex.app.activity.BikeEditActivity;
import cn.com.selvedex.app.activity.BikeListActivity;
import cn.com.selvedex.app.activity.EditAliPayActivity;
import cn.com.selvedex.app.activity.EditBankCardActivity;
import cn.com.selvedex.app.activity.MyFinanceListActivity;
import cn.com.selvedex.app.activity.StoreEditActivity;
import cn.com.selvedex.app.activity.StoreListActivity;
import cn.com.selvedex.app.model.Account;
import cn.com.selvedex.app.model.Bike;
import cn.com.selvedex.app.model.BikeType;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.model.Store;
import cn.com.selvedex.app.net.BikeListResponse;

/**
 * The shop manager's screens (the Me tab's store, bike and account rows): shops, bikes with photos,
 * payout accounts. Manager 13800000002 owns shops 1 and 2 with bikes 1-5, an Alipay account and a
 * bank card; 13800000003 has no shop.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopManagerTest {
    @After
    public void drain() {
        // Lets outstanding asynchronous work finish before the next test starts.
        TestSupport.drain();
    }

    private static final String MANAGER = "13800000002", NO_SHOP = "13800000003";

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // Every test starts as the manager; tests about a user without a shop log in again as
        // NO_SHOP.
        TestSupport.login(MANAGER);
    }

    // ---------------------------------------------------------------- helpers

    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        if (intent == null) {
            // A bare Intent carrying no extras stands for a screen opened from the Me tab; the
            // editors then work in add mode.
            intent = new Intent(RuntimeEnvironment.getApplication(), screen); // as UserHomeFragment builds it
        }
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static ListView list(Activity a, int rows) {
        ListView list = a.findViewById(R.id.bike_listView);
        // The adapter counts one row more than the data, the add footer at the end, so rows + 1
        // means the data has arrived; the footer is at position rows.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
        return list;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The next screen the activity started, checked against the expected class. */
    private static Intent next(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void waitToast(String text) {
        // Toasts come from asynchronous replies, so the check polls until the given text is the
        // latest toast.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The lists the splash loads (brands, bike types, banks) and the manager's shops. */
    private static void loadGlobalLists() {
        // Each flag is set by its load's callback; the bike type and bank lists come separately,
        // so they are checked as well.
        final boolean[] done = new boolean[2];
        GlobalData.getInstance().loadBrandList(() -> done[0] = true);
        GlobalData.getInstance().loadStoreList(() -> done[1] = true);
        TestSupport.waitFor(() -> done[0] && done[1] && !GlobalData.getInstance().getBikeTypeList().isEmpty()
                && !GlobalData.getInstance().getBankList().isEmpty());
    }

    /** Taps a photo slot and answers the picker with an image from the ContentResolver. */
    private static void pickPhoto(BikeEditActivity a, ImageView slot) {
        slot.performClick();
        // The slot starts a picker for a result; its request code is used below to make each
        // pick's URI unique.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 64×48 PNG is encoded so the screen can decode and upload it.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/" + pick.requestCode);
        // The ContentResolver serves a fresh stream of the same bytes each time the URI is opened.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(png.toByteArray()));
        // The picker's answer is delivered with the URI as data, as a gallery app would return it.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static ImageView slot(BikeEditActivity a, int i) {
        // Each child of the images container is a frame whose first child is the ImageView that
        // takes clicks and carries the RemoteImage tag.
        return (ImageView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.images)).getChildAt(i)).getChildAt(0);
    }

    private static void save(BikeEditActivity a) {
        // The navigation bar's right button saves the bike.
        a.findViewById(R.id.navi_right).performClick();
    }

    /** Bikes a renter's list of a city shows for a keyword (/bike/list, as the rent tab asks). */
    private static List<Bike> rentersBikes(long cityCode, String keyword) {
        // Goes through the API as a renter would, to show what a saved bike looks like outside the
        // manager's screens.
        return TestSupport.call("/bike/list", BikeListResponse.class, "city_code", cityCode, "keyword", keyword).getData();
    }

    /** The latest dialog that is not the loading one (a ProgressDialog is an AlertDialog too). */
    private static AlertDialog dialog() {
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void clickDialog(int which) {
        dialog().getButton(which).performClick();
    }

    // ---------------------------------------------------------------- 1. my shops

    @Test
    public void myShopsListOpenAndAddShop() {
        ActivityController<StoreListActivity> c = open(StoreListActivity.class, null);
        StoreListActivity a = c.get();
        ListView list = list(a, 2);
        // Rows are built straight from the adapter, so text can be read without laying out the
        // list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("颐和园单车行", text(row, R.id.store_name));
        assertEquals("已审核", text(row, R.id.merchant_store_status));
        assertEquals("北京市海淀区新建宫门路19号", text(row, R.id.store_address));
        assertEquals("电话：01062880001", text(row, R.id.store_tell));

        list.performItemClick(row, 0, 0);
        Intent edit = next(a, StoreEditActivity.class);
        // The shop's status is passed as an int extra; this audited shop has 3.
        assertEquals(3, edit.getIntExtra("status", -1));
        StoreEditActivity e = open(StoreEditActivity.class, edit).get();
        assertEquals("颐和园单车行", ((EditText) e.findViewById(R.id.manager_store_name)).getText().toString());
        assertEquals("已审核", text(e.getWindow().getDecorView(), R.id.manager_store_status));

        // Position 2, after two shops, is the add footer.
        list.getAdapter().getView(2, null, list).performClick(); // footer
        Intent add = next(a, StoreEditActivity.class);
        // A new shop is opened with status 0 and no store extra, so the editor starts empty.
        assertEquals(0, add.getIntExtra("status", -1));
        assertNull(add.getParcelableExtra("store"));
        StoreEditActivity n = open(StoreEditActivity.class, add).get();
        type(n, R.id.manager_store_name, "鼓楼单车行");
        type(n, R.id.manager_telephone, "01088880000");
        type(n, R.id.manager_city, "北京市");
        type(n, R.id.manager_district, "东城区");
        type(n, R.id.manager_street, "鼓楼大街1号");
        n.findViewById(R.id.manager_store_save).performClick();
        TestSupport.waitFor(n::isFinishing);

        // Pausing and resuming makes the list load again, which shows the new shop.
        c.pause().resume(); // back on the list
        list = list(a, 3);
        row = list.getAdapter().getView(2, null, list);
        assertEquals("鼓楼单车行", text(row, R.id.store_name));
        // The address row joins city, district and street with no separator.
        assertEquals("北京市东城区鼓楼大街1号", text(row, R.id.store_address));
    }

    @Test
    public void shopEditIsSaved() {
        loadGlobalLists();
        // The shop comes from GlobalData, as the screen that opens this editor gets it, and is
        // passed whole as a parcelable extra.
        Store store = GlobalData.getInstance().getStoreList().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreEditActivity.class)
                .putExtra("status", store.getStatus()).putExtra("store", store);
        StoreEditActivity e = open(StoreEditActivity.class, intent).get();
        type(e, R.id.manager_store_name, "颐和园车行");
        type(e, R.id.manager_telephone, "01062889999");
        e.findViewById(R.id.manager_store_save).performClick();
        TestSupport.waitFor(e::isFinishing);
        // The saved shop is read back from the backend row, not the screen.
        JsonObject saved = Backend.current().find("stores", "store_id", store.getStore_id());
        assertEquals("颐和园车行", saved.get("name").getAsString());
        assertEquals("01062889999", saved.get("telephone").getAsString());
    }

    // ---------------------------------------------------------------- 2. my bikes

    @Test
    public void myBikesListAndStoreFilter() {
        BikeListActivity a = open(BikeListActivity.class, null).get();
        ListView list = list(a, 5);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("捷安特ATX777", text(row, R.id.brand_store_name));
        assertEquals("颐和园单车行", text(row.findViewById(R.id.first_icon_text), R.id.info_text));
        // The second line shows stock and daily rent; the rent-now badge stays hidden in the
        // manager's list.
        assertEquals("1辆 / 日租 60元 ", text(row.findViewById(R.id.second_icon_text), R.id.info_text));
        assertEquals(View.GONE, row.findViewById(R.id.rent_instant).getVisibility());
        assertEquals("双人休闲车", text(list.getAdapter().getView(4, null, list), R.id.brand_store_name)); // brand 其它

        a.findViewById(R.id.bike_list_navi_right).performClick();
        ShadowAlertDialog dialog = shadowOf(dialog());
        assertEquals("王府井骑行驿站", dialog.getItems()[2].toString());
        // Picking the third shop in the filter dialog narrows the list to that shop's 3 bikes.
        dialog.clickOnItem(2);
        list = list(a, 3);
        for (int i = 0; i < 3; i++) {
            assertEquals("王府井骑行驿站",
                    text(list.getAdapter().getView(i, null, list).findViewById(R.id.first_icon_text), R.id.info_text));
        }

        // performItemClick uses the position, not the view passed, so it opens the filtered list's
        // first bike, DomaneAL2, though row came from the unfiltered list.
        list.performItemClick(row, 0, 0);
        Intent edit = next(a, BikeEditActivity.class);
        assertEquals("DomaneAL2", ((Bike) edit.getParcelableExtra("bike")).getSeries());
    }

    @Test
    public void withoutAShopAddingABikeIsRefused() {
        TestSupport.login(NO_SHOP);
        BikeListActivity a = open(BikeListActivity.class, null).get();
        // A user without a shop gets an empty list with this toast.
        waitToast("请添加车辆");
        ListView list = list(a, 0);
        loadGlobalLists();
        // With no data the footer is at position 0; tapping it is refused because there is no shop
        // to put a bike in.
        list.getAdapter().getView(0, null, list).performClick(); // footer
        assertEquals("请先新增车店信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void bikeListShowsABikeWithoutPhotosAndRestoresModelAndDatesWhenOffline() {
        ActivityController<BikeListActivity> c = open(BikeListActivity.class, null);
        ListView list = list(c.get(), 5);
        // Makes the list request fail, so the next reload has to use the copy kept from the
        // previous success.
        RentTabTest.failing("/merchant/bike/list");
        c.pause().resume();
        waitToast(c.get().getString(R.string.network_or_server_error));
        Bike saved = (Bike) list(c.get(), 5).getItemAtPosition(0); // the copy saved by the last success
        assertEquals("ATX", saved.getModel());
        // The kept copy still carries the model and the available dates, not only what the rows
        // show.
        assertEquals(3, saved.getAvailableDate().size());

        // The route now returns one bike without images, to show a row can be built without
        // photos.
        Backend.current().route("/merchant/bike/list", r -> Backend.ok(JsonParser.parseString(
                "[{\"bike_id\":9,\"store_id\":1,\"brand_name\":\"捷安特\",\"series\":\"X1\",\"stock\":1}]")));
        c.pause().resume();
        list = list(c.get(), 1);
        assertEquals("捷安特X1", text(list.getAdapter().getView(0, null, list), R.id.brand_store_name));
    }

    // ---------------------------------------------------------------- 3. a bike

    @Test
    public void addBikeWithTwoPhotos() {
        loadGlobalLists();
        BikeListActivity l = open(BikeListActivity.class, null).get();
        ListView list = list(l, 5);
        // Position 5, after five bikes, is the add footer.
        list.getAdapter().getView(5, null, list).performClick(); // footer
        BikeEditActivity a = open(BikeEditActivity.class, next(l, BikeEditActivity.class)).get();
        // A new bike has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.delete).getVisibility());

        ((Spinner) a.findViewById(R.id.store_spinner)).setSelection(1); // 王府井骑行驿站
        ((Spinner) a.findViewById(R.id.bike_type_spinner)).setSelection(1); // 公路车
        type(a, R.id.series, "Roadster9");
        type(a, R.id.color, "红色");
        type(a, R.id.frame_size, "26.5");
        type(a, R.id.price, "1200");
        type(a, R.id.desc, "新车");
        TestSupport.idle();

        pickPhoto(a, slot(a, 0));
        // Saving while the first photo is still uploading is refused with a toast, and the screen
        // stays open.
        save(a);
        assertEquals("正在上传照片", ShadowToast.getTextOfLatestToast());
        pickPhoto(a, slot(a, 1));
        // An upload is finished once the slot's RemoteImage tag has a name.
        TestSupport.waitFor(() -> ((RemoteImage) slot(a, 0).getTag()).getName() != null
                && ((RemoteImage) slot(a, 1).getTag()).getName() != null);
        // Each picked photo adds an empty slot after it: two photos give three slots.
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.images)).getChildCount());

        save(a);
        TestSupport.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

        list = list(open(BikeListActivity.class, null).get(), 6);
        View row = list.getAdapter().getView(5, null, list);
        assertEquals("捷安特Roadster9", text(row, R.id.brand_store_name));
        // The daily rent of 24 was derived from the price 1200.
        assertEquals("1辆 / 日租 24元 ", text(row.findViewById(R.id.second_icon_text), R.id.info_text));
        List<Bike> rent = rentersBikes(131, "Roadster9");
        assertEquals(1, rent.size());
        assertEquals(2, rent.get(0).getImages().size());
        // The deposit of 600 was derived from the same price and saved with the bike.
        assertEquals(600, rent.get(0).getDeposit());
        assertEquals(1, rent.get(0).getType());
        assertEquals("王府井骑行驿站", rent.get(0).getStore_name());
    }

    @Test
    public void editAndDeleteBike() {
        loadGlobalLists();
        BikeListActivity l = open(BikeListActivity.class, null).get();
        ListView list = list(l, 5);
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 0); // 双人休闲车
        Intent intent = next(l, BikeEditActivity.class);
        // changed elsewhere meanwhile: the screen shows the server's copy once /merchant/bike/info answers
        Backend.current().find("bikes", "bike_id", 5).addProperty("color", "紫色");
        BikeEditActivity a = open(BikeEditActivity.class, intent).get();
        TestSupport.waitFor(() -> "紫色".equals(((EditText) a.findViewById(R.id.color)).getText().toString()));
        assertEquals("双人休闲车", ((EditText) a.findViewById(R.id.series)).getText().toString());
        // The rent field shows the stored daily rent of 20.
        assertEquals("20", ((EditText) a.findViewById(R.id.rent_price_per_day)).getText().toString());

        type(a, R.id.color, "绿色");
        save(a);
        TestSupport.waitFor(a::isFinishing);
        assertEquals("绿色", Backend.current().find("bikes", "bike_id", 5).get("color").getAsString());

        // A new editor is opened with the same Intent so the bike can then be deleted; delete asks
        // for confirmation first.
        BikeEditActivity d = open(BikeEditActivity.class, intent).get();
        d.findViewById(R.id.delete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(d::isFinishing);
        assertNull(Backend.current().find("bikes", "bike_id", 5));
    }

    @Test
    public void saveRefusesIncompleteBike() {
        loadGlobalLists();
        BikeEditActivity a = open(BikeEditActivity.class, null).get();
        type(a, R.id.color, "红色");
        type(a, R.id.frame_size, "26");
        type(a, R.id.price, "1200");
        // Checks run in order: model first, then frame size (empty or 0), then deposit; each fix
        // below moves on to the next check.
        save(a);
        assertEquals("车辆型号不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.series, "City1");
        type(a, R.id.frame_size, "");
        save(a);
        assertEquals("请输入车架尺寸", ShadowToast.getTextOfLatestToast());
        type(a, R.id.frame_size, "0");
        save(a);
        assertEquals("请输入车架尺寸", ShadowToast.getTextOfLatestToast());
        type(a, R.id.frame_size, "26");
        // The price had filled the deposit with 600; setting it to 0 reaches the deposit check.
        type(a, R.id.deposit, "0");
        save(a);
        assertEquals("请输车辆押金", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void saveRefusesABikeWithoutAType() {
        loadGlobalLists();
        // GlobalData's list is shared by every test in the JVM, so its entries are kept and put
        // back in the finally block.
        List<BikeType> types = GlobalData.getInstance().getBikeTypeList(), kept = new ArrayList<>(types);
        types.clear(); // the type list isn't in
        try {
            BikeEditActivity a = open(BikeEditActivity.class, null).get();
            type(a, R.id.series, "City1");
            save(a);
            assertEquals("请选择自行车类型", ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        } finally {
            types.addAll(kept);
        }
    }

    @Test
    public void rentAndDepositFollowThePrice() {
        loadGlobalLists();
        BikeEditActivity a = open(BikeEditActivity.class, null).get();
        type(a, R.id.price, "1200");
        // Typing a price fills the rent and the deposit: 1200 gives 24 a day (1/50) and a deposit
        // of 600 (1/2).
        assertEquals("24", ((EditText) a.findViewById(R.id.rent_price_per_day)).getText().toString());
        assertEquals("600", ((EditText) a.findViewById(R.id.deposit)).getText().toString());
        type(a, R.id.price, "30"); // below 50: at least 1 a day
        assertEquals("1", ((EditText) a.findViewById(R.id.rent_price_per_day)).getText().toString());
        // 30 would give 0 a day at 1/50, so the rent is raised to 1; the deposit is still half,
        // 15.
        assertEquals("15", ((EditText) a.findViewById(R.id.deposit)).getText().toString());
        type(a, R.id.price, "abc");
        assertEquals("错误的价格", ShadowToast.getTextOfLatestToast());
        // An invalid price shows a toast and leaves the fields as they were, here the deposit of
        // 15.
        assertEquals("15", ((EditText) a.findViewById(R.id.deposit)).getText().toString());
    }

    // ---------------------------------------------------------------- 4. my finance

    @Test
    public void alipayAccountDeletedAddedAndEdited() {
        MyFinanceListActivity f = open(MyFinanceListActivity.class, null).get();
        TextView alipay = f.findViewById(R.id.ali_pay_finance_info);
        // The Alipay row shows the manager's existing account, which is read first.
        TestSupport.waitFor(() -> "13800000002".equals(alipay.getText().toString()));
        assertEquals("中国工商银行  尾号 3445", ((TextView) f.findViewById(R.id.bank_finance_info)).getText().toString());

        // shown, then deleted after the confirmation
        EditAliPayActivity e = openAlipay(f);
        assertEquals("支付宝信息", ((TextView) e.findViewById(R.id.navi_title)).getText().toString());
        // An existing account opens in view mode, without the repeat field.
        assertEquals(View.GONE, e.findViewById(R.id.again_edit_text).getVisibility());
        e.findViewById(R.id.edit_alipay_back_bt).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        returnTo(f, e, 0);
        // After the delete the row is empty.
        assertEquals("", alipay.getText().toString());

        // added, refusing what isn't one
        e = openAlipay(f);
        e.findViewById(R.id.edit_alipay_save_bt).performClick();
        assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
        type(e, R.id.account_edit_text, "pay@example.com");
        type(e, R.id.again_edit_text, "pay@example.org");
        e.findViewById(R.id.edit_alipay_save_bt).performClick();
        assertEquals("两次输入不同", ShadowToast.getTextOfLatestToast());
        type(e, R.id.account_edit_text, "12345");
        type(e, R.id.again_edit_text, "12345");
        e.findViewById(R.id.edit_alipay_save_bt).performClick();
        assertEquals("你输入的支付宝账号不合法！", ShadowToast.getTextOfLatestToast());
        type(e, R.id.account_edit_text, "pay@example.com");
        type(e, R.id.again_edit_text, "pay@example.com");
        e.findViewById(R.id.edit_alipay_save_bt).performClick();
        returnTo(f, e, 0);
        assertEquals("pay@example.com", alipay.getText().toString());

        // shown, then edited: the new one replaces it
        e = openAlipay(f);
        assertEquals("pay@example.com", ((EditText) e.findViewById(R.id.account_edit_text)).getText().toString());
        // The first tap on the save button switches the screen to editing.
        e.findViewById(R.id.edit_alipay_save_bt).performClick(); // 修改
        type(e, R.id.account_edit_text, "13912345678");
        type(e, R.id.again_edit_text, "13912345678");
        e.findViewById(R.id.edit_alipay_save_bt).performClick();
        returnTo(f, e, 0);
        assertEquals("13912345678", alipay.getText().toString());
        int alipays = 0;
        // Counts accounts of type 10 for user 2: exactly one, holding the latest number, so
        // editing replaced the account instead of adding one.
        for (JsonObject acc : Backend.current().accountsOf(2)) {
            if (acc.get("type").getAsInt() == 10) {
                alipays++;
                assertEquals("13912345678", acc.get("account_no").getAsString());
            }
        }
        assertEquals(1, alipays);
    }

    private static EditAliPayActivity openAlipay(MyFinanceListActivity f) {
        f.findViewById(R.id.alipay_container).performClick();
        ShadowActivity.IntentForResult start = shadowOf(f).getNextStartedActivityForResult();
        // The Alipay editor is started for result with request code 0; returnTo uses the same code
        // to pick the editor class.
        assertEquals(0, start.requestCode);
        return open(EditAliPayActivity.class, start.intent).get();
    }

    /** Waits for the editor to close and hands its result back to the finance list. */
    private static void returnTo(MyFinanceListActivity f, Activity editor, int requestCode) {
        TestSupport.waitFor(editor::isFinishing);
        ShadowActivity e = shadowOf(editor);
        // The editor must finish with RESULT_OK for the list to update its row.
        assertEquals(Activity.RESULT_OK, e.getResultCode());
        Intent start = requestCode == 0 ? new Intent(f, EditAliPayActivity.class) : new Intent(f, EditBankCardActivity.class);
        // Robolectric does not pass results between activities by itself, so the editor's result
        // is delivered to the list by hand.
        shadowOf(f).receiveResult(start, e.getResultCode(), e.getResultIntent());
    }

    @Test
    public void bankCardDeletedAndAdded() {
        loadGlobalLists();
        MyFinanceListActivity f = open(MyFinanceListActivity.class, null).get();
        TextView bank = f.findViewById(R.id.bank_finance_info);
        TestSupport.waitFor(() -> bank.getText().length() > 0);

        EditBankCardActivity e = openBank(f);
        assertEquals("银行卡详情", ((TextView) e.findViewById(R.id.navi_title)).getText().toString());
        assertEquals("中国工商银行", ((TextView) e.findViewById(R.id.bank_name_text)).getText().toString());
        // For an existing card this button deletes it.
        e.findViewById(R.id.over_button).performClick(); // 删除
        returnTo(f, e, 1);
        assertEquals("", bank.getText().toString());

        e = openBank(f);
        assertEquals("编辑银行卡", ((TextView) e.findViewById(R.id.navi_title)).getText().toString());
        ((Spinner) e.findViewById(R.id.bank_name)).setSelection(4); // 招商银行
        TestSupport.idle();
        type(e, R.id.real_name, "李建国");
        type(e, R.id.branch, "北京中关村支行");
        type(e, R.id.account_no, "6225880112345678");
        type(e, R.id.again_account_no, "6225880112345679");
        e.findViewById(R.id.over_button).performClick();
        assertEquals("卡号两次输入不一致！", ShadowToast.getTextOfLatestToast());
        type(e, R.id.again_account_no, "6225880112345678");
        e.findViewById(R.id.over_button).performClick();
        returnTo(f, e, 1);
        // The row shows the bank name and the last four digits of the card number.
        assertEquals("招商银行  尾号 5678", bank.getText().toString());
        // The saved account is read back with readParcelable under the bankAccount key, so the
        // branch typed is kept.
        assertEquals("北京中关村支行", f.readParcelable("bankAccount", Account.class).getBranch());
    }

    private static EditBankCardActivity openBank(MyFinanceListActivity f) {
        // Calls the row's click handler directly, with null for the view; the bank editor opens
        // with request code 1.
        f.bankCard(null);
        ShadowActivity.IntentForResult start = shadowOf(f).getNextStartedActivityForResult();
        assertEquals(1, start.requestCode);
        return open(EditBankCardActivity.class, start.intent).get();
    }
}
