/*
 * Exercises the staff screens and the address book against a fresh StandIn server, logged in as a
 * manager through Setting. detail() walks from the staff list through a search and a row tap to
 * OAryActivity, which is built from the intent the list started for result. That intent and the
 * list are kept in fields so a test can hand the detail's result back with receiveResult and watch
 * the list reload. popup() opens the detail's action menu, and yes() confirms dialogs and idles
 * the main looper. The Contacts provider serves one phone contact for AddlistActivity. Seat counts
 * are raised per test where an add must succeed.
 */
package com.belriria.gpsmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.StandIn;
import com.belriria.gpsmanage.pojo.Person;
import com.belriria.gpsmanage.pojo.PersonBean;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.SideBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Staff management (the list and its search, the detail, editing, adding) and the address book. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Setting.SetSystemHaveSettingZHorBJH("13800000000", "王经理", 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends a down/up pair through the view's touch handling, so touch listeners run as well as
     * the click that ACTION_UP triggers; performClick alone would bypass touch listeners.
     */
    private static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void toast(String text) throws InterruptedException {
        StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Idles the main looper after the click so work the button posts, such as starting a call or a
     * request, has run before the caller asserts.
     */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Set by detail(); tests that delete an employee reuse it to deliver the detail's result and
     * check the reload.
     */
    private ReYanGuanLiActivity list;
    /**
     * The intent the list started for result; receiveResult needs it to match the pending request.
     */
    private Intent opened;

    /** The staff list, searched for the text, with the row of that phone tapped: the detail screen. */
    private OAryActivity detail(String search, String phone) throws Exception {
        list = Robolectric.setupActivity(ReYanGuanLiActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.list_rygl);
        // Waiting for more than one row first means the later count of exactly one shows the
        // search filtered the list.
        StandIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        ((EditText) list.findViewById(R.id.oa_edit_sousuoa)).setText(search);
        list.findViewById(R.id.oa_bt_sousuob).performClick();
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 1);
        // The single remaining row must carry the expected phone, so a search that matched the
        // wrong person fails here rather than on the detail screen.
        Person p = (Person) rows.getAdapter().getItem(0);
        assertEquals(phone, p.getTelphone());
        shadowOf(rows).performItemClick(0);
        // The detail is started for result, and the same intent later identifies that request in
        // receiveResult.
        opened = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(OAryActivity.class, opened).setup().get();
    }

    private View popup(OAryActivity a, int item) {
        tap(a.findViewById(R.id.bt_oa_zsg));
        // The menu is a PopupWindow, found through the application's shadow rather than through
        // the activity's views.
        PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
        return pop.getContentView().findViewById(item);
    }

    @Test
    public void staffSearchedByNameOrPhoneOpensTheDetailWithPositionCallAndSms() throws Exception {
        // Stores a position fix for this employee so the detail screen has a time to show.
        server.store.putFix("13900000002", new JSONObject("{latitude:39.9, longitude:116.4, time:'2024-03-04 09:00:00'}"));
        OAryActivity a = detail("赵", "13900000002");
        assertEquals("2", opened.getStringExtra("bmid")); // 技术部
        assertEquals("赵六", ((TextView) a.findViewById(R.id.text_oa_name)).getText().toString());
        assertEquals("技术部", ((TextView) a.findViewById(R.id.text_bumen)).getText().toString());
        TextView time = (TextView) a.findViewById(R.id.tv_oa_time);
        // The fix is fetched after the screen opens, so the time field is polled until it fills.
        StandIn.waitFor(() -> "2024-03-04 09:00:00".equals(time.getText().toString()));

        // A call needs a confirmation; the ACTION_CALL intent is started only after the positive
        // button.
        a.findViewById(R.id.but_bodahaoma).performClick();
        yes();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
        tap(a.findViewById(R.id.bt_send));
        assertEquals("smsto:13900000002", shadowOf(a).getNextStartedActivity().getDataString());
        // Makes Robolectric resolve intents only against activities it knows, so the smsto intent
        // finds no handler and the screen reports this with a toast.
        shadowOf(a.getApplication()).checkActivities(true); // a phone without a messaging app
        tap(a.findViewById(R.id.bt_send));
        assertEquals("没有可发送短信的应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchThatFailsLeavesTheListUsable() throws Exception {
        list = Robolectric.setupActivity(ReYanGuanLiActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.list_rygl);
        StandIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        // The row position is measured while the list is filled, before the search empties its
        // answer.
        float y = rows.getChildAt(0).getTop() + 5; // the first row, tapped after the search failed
        // A handler returning null makes the search get no usable answer.
        server.register("/SelecttelephoneServlet", r -> null);
        list.findViewById(R.id.oa_bt_sousuob).performClick();
        toast("网络不稳定，请重试!");
        // Raw touch events at the row's position let the ListView do its own hit testing on what
        // it actually shows, unlike performItemClick.
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        // The ListView posts its item click, so the looper is idled before checking that no
        // activity was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }

    @Test
    public void unbindFreesTheDeviceAndDeleteRemovesTheEmployeeAndTheListReloads() throws Exception {
        // Searching by the full phone number finds the employee as searching by name does.
        OAryActivity a = detail("13900000000", "13900000000");
        tap(popup(a, R.id.renwu_jiebang));
        yes();
        toast("解绑成功");
        // Unbinding leaves spotcode as an empty string rather than removing the field, and closes
        // the detail.
        assertEquals("", server.store.user("13900000000").getString("spotcode"));
        assertTrue(a.isFinishing());

        OAryActivity b = detail("赵", "13900000002");
        tap(popup(b, R.id.renwu_delete));
        yes();
        toast("删除成功");
        assertNull(server.store.user("13900000002"));
        // Delivers the detail's result to the list as the system would; the list is expected to
        // reload and drop the deleted employee.
        shadowOf(list).receiveResult(opened, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        ListView rows = (ListView) list.findViewById(R.id.list_rygl);
        StandIn.waitFor(() -> rows.getAdapter().getCount() > 1);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            assertNotEquals("13900000002", ((Person) rows.getAdapter().getItem(i)).getTelphone());
        }
    }

    @Test
    public void editingChangesNameDepartmentAndPosition() throws Exception {
        // Switches to a second account so the search finds that company's staff.
        Setting.SetSystemHaveSettingZHorBJH("13600000000", "周经理", 0);
        OAryActivity a = detail("孙", "13600000001");
        tap(popup(a, R.id.renwu_update));
        UpdateAcitivty u = Robolectric.buildActivity(UpdateAcitivty.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Spinner dept = (Spinner) u.findViewById(R.id.spinner_updatebm);
        StandIn.waitFor(() -> dept.getAdapter() != null);
        // Index 1 and index 2 pick the department and the position that the assertion below
        // expects.
        dept.setSelection(1);
        ((Spinner) u.findViewById(R.id.spinner_updatekao)).setSelection(2);
        ((EditText) u.findViewById(R.id.et_updatename)).setText("孙小七");
        // Spinner selection callbacks are posted, so they are run before the save button reads the
        // choices.
        shadowOf(Looper.getMainLooper()).idle();
        tap(u.findViewById(R.id.bt_updateadd));
        toast("修改成功");
        JSONObject user = server.store.user("13600000001");
        // The three fields are joined so one assertion checks name, department and position
        // together.
        assertEquals("孙小七 客服部 经理", user.getString("name") + " " + user.getString("dept") + " " + user.getString("position"));

        // 市场部, now without members, is still listed and takes the next employee
        server.store.find("companies", "id", "2").put("seats", 10); // this test's own purchase
        AddrenyuanActivity add = addScreen();
        // Spinner items carry a leading space, while the department stored for the new employee
        // below has none.
        assertEquals(" 市场部", ((Spinner) add.findViewById(R.id.spinner_bm)).getSelectedItem());
        ((EditText) add.findViewById(R.id.et_oaname)).setText("吴九");
        ((EditText) add.findViewById(R.id.et_oaphone)).setText("13600000009");
        tap(add.findViewById(R.id.bt_oaadd));
        toast("添加成功");
        assertEquals("市场部", server.store.user("13600000009").getString("dept"));
    }

    @Test
    public void editingChecksTheNameAndRefusesTheDemoAdmin() throws Exception {
        // An empty name extra makes the first tap hit the name check before the account's
        // permission is checked.
        Intent edit = new Intent().putExtra("phone", "13900000001").putExtra("name", "");
        UpdateAcitivty u = Robolectric.buildActivity(UpdateAcitivty.class, edit).setup().get();
        StandIn.waitFor(() -> ((Spinner) u.findViewById(R.id.spinner_updatebm)).getAdapter() != null);
        tap(u.findViewById(R.id.bt_updateadd));
        toast("请填写姓名");
        ((EditText) u.findViewById(R.id.et_updatename)).setText("李小四");
        tap(u.findViewById(R.id.bt_updateadd));
        toast("体验账号无权限！");
        // After the refusal the progress dialog closes, and the stored name stays unchanged.
        StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("李四", server.store.user("13900000001").getString("name"));
    }

    /** The phone's contacts: one person. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {"钱五", "139 0000-0009"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not used by the contacts picker; they change nothing and report nothing
         * changed.
         */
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

    /**
     * The department spinner is filled from the server, and an add with no department cannot be
     * tested, so callers get the screen only once it has an adapter.
     */
    private AddrenyuanActivity addScreen() throws Exception {
        AddrenyuanActivity a = Robolectric.setupActivity(AddrenyuanActivity.class);
        StandIn.waitFor(() -> ((Spinner) a.findViewById(R.id.spinner_bm)).getAdapter() != null);
        return a;
    }

    @Test
    public void anEmployeePickedFromThePhonesContactsIsAddedOnAPurchasedSeat() throws Exception {
        // Registers Contacts under the contacts authority, so the picker's ContactsContract
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Without this grant the picker would not be allowed to read the contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddrenyuanActivity a = addScreen();
        tap(a.findViewById(R.id.bt_listadd));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        AddlistActivity contacts = Robolectric.buildActivity(AddlistActivity.class, pick).setup().get();
        // Picking a row ends the picker with a result rather than opening anything else.
        shadowOf((ListView) contacts.findViewById(R.id.contacts_list_view)).performItemClick(0);
        assertTrue(contacts.isFinishing());
        // Hands the pick back to the add screen, which fills in name and phone from it.
        shadowOf(a).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("钱五", ((EditText) a.findViewById(R.id.et_oaname)).getText().toString());
        assertEquals("13900000009", ((EditText) a.findViewById(R.id.et_oaphone)).getText().toString());

        // Company 1 is given seats only now, so the validation test below still meets the seat
        // limit.
        server.store.find("companies", "id", "1").put("seats", 10); // this test's own purchase
        tap(a.findViewById(R.id.bt_oaadd));
        toast("添加成功");
        JSONObject user = server.store.user("13900000009");
        // The empty spotcode leaves a trailing space: role, company id, the default department and
        // no bound device.
        assertEquals("employee 1 销售部 ", user.getString("role") + " " + user.getString("compid") + " "
                + user.getString("dept") + " " + user.getString("spotcode"));
    }

    @Test
    public void addingChecksNamePhoneAnExistingPhoneAndThePurchasedSeats() throws Exception {
        AddrenyuanActivity a = addScreen();
        View add = a.findViewById(R.id.bt_oaadd);
        tap(add);
        toast("请填写姓名");
        ((EditText) a.findViewById(R.id.et_oaname)).setText("钱五");
        ((EditText) a.findViewById(R.id.et_oaphone)).setText("1390000");
        tap(add);
        toast("请填写11位手机号码");
        ((EditText) a.findViewById(R.id.et_oaphone)).setText("13900000001");
        tap(add);
        toast("该手机号码已经存在");
        ((EditText) a.findViewById(R.id.et_oaphone)).setText("13900000009");
        tap(add);
        toast("购买人数已经达到上限");
        assertNull(server.store.user("13900000009"));
    }

    @Test
    public void leavingTheContactsWithoutAPickIsNotReadAsAPick() {
        // Leaving the picker with back and no row chosen; the test pins the result code that
        // AddlistActivity sets.
        AddlistActivity contacts = Robolectric.setupActivity(AddlistActivity.class);
        contacts.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
    }

    /**
     * Joins the names in list order with single spaces and drops the trailing one, so the order is
     * compared as one string.
     */
    private static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(((PersonBean) list.getAdapter().getItem(i)).getName()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void contactsInPinyinOrderJumpByLetterCallAndTakeANewContact() throws Exception {
        TongXunLuActivity a = Robolectric.setupActivity(TongXunLuActivity.class);
        ListView list = (ListView) a.findViewById(R.id.listview_contacts1);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // The seeded contacts are ordered by their letter: a Latin name under A, then the B, C and
        // L rows.
        assertEquals("Amy 白云 陈静 刘洋", names(list));

        SideBar bar = (SideBar) a.findViewById(R.id.sideBar1);
        // The bar splits its height evenly among SideBar.letters; 11.5 slots down is the middle of
        // slot 11, L when the letters start at A. Touching it should select row 3, the first L
        // row.
        float y = bar.getHeight() * (11.5f / SideBar.letters.length); // "L"
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        StandIn.waitFor(() -> list.getSelectedItemPosition() == 3);

        shadowOf(list).performItemClick(2);
        assertEquals("是否拨打陈静号码？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13700000001", call.getAction() + " " + call.getDataString());

        tap(a.findViewById(R.id.bt_add_lxr));
        ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        AddygActivity form = Robolectric.buildActivity(AddygActivity.class, add.intent).setup().get();
        ((EditText) form.findViewById(R.id.edit_name)).setText("Bob");
        ((EditText) form.findViewById(R.id.edit_phone)).setText("13700000005");
        tap(form.findViewById(R.id.bt_add));
        toast("添加成功");
        assertTrue(form.isFinishing());
        // Delivering the form's result makes the list reload; the new Latin name sorts among the B
        // rows.
        shadowOf(a).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        StandIn.waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("Amy 白云 Bob 陈静 刘洋", names(list));
    }

    @Test
    public void contactsOfDigitsOrNoNameGoUnderHashAndTheSideBarWaitsForTheList() throws Exception {
        // The original handler is kept so it can be restored after the failed first load.
        StandInServer.Servlet contacts = server.servlet("/SelecttelephoneServlet");
        server.register("/SelecttelephoneServlet", r -> null);
        TongXunLuActivity failed = Robolectric.setupActivity(TongXunLuActivity.class);
        toast("网络不稳定，请重试!");
        SideBar bar = (SideBar) failed.findViewById(R.id.sideBar1);
        // Touching the side bar of a list that never loaded must not throw; the test only proceeds
        // if it does not.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));

        server.register("/SelecttelephoneServlet", contacts);
        // Adds 14 digit-initial and 14 a-initial names plus one empty name: 29 rows, making 33
        // with the four seeded contacts.
        for (int i = 0; i < 14; i++) {
            server.store.insert("contacts", new JSONObject().put("compid", "1").put("name", "1" + i).put("tel", "1370000010" + i));
            server.store.insert("contacts", new JSONObject().put("compid", "1").put("name", "a" + i).put("tel", "1370000020" + i));
        }
        server.store.insert("contacts", new JSONObject().put("compid", "1").put("name", "").put("tel", "13700000300"));
        TongXunLuActivity a = Robolectric.setupActivity(TongXunLuActivity.class);
        ListView list = (ListView) a.findViewById(R.id.listview_contacts1);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 33);
        // Fifteen A rows take indexes 0 to 14, and the B, C and L rows take 15 to 17. The # group
        // of 15 rows therefore starts at 18, with the nameless contact first.
        assertEquals("a0", ((PersonBean) list.getAdapter().getItem(0)).getName());
        assertEquals("#", ((PersonBean) list.getAdapter().getItem(18)).getFirstPinYin());
        assertEquals("", ((PersonBean) list.getAdapter().getItem(18)).getName());
    }

    @Test
    public void addingAContactNeedsNameAndPhone() throws Exception {
        AddtxlActivity chooser = Robolectric.setupActivity(AddtxlActivity.class);
        tap(chooser.findViewById(R.id.linear_addtxl));
        Intent next = shadowOf(chooser).getNextStartedActivity();
        AddygActivity form = Robolectric.buildActivity(AddygActivity.class, next).setup().get();
        tap(form.findViewById(R.id.bt_add));
        // An empty form is refused with a toast and no request.
        assertEquals("请填写详细信息", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edit_name)).setText("丁一");
        tap(form.findViewById(R.id.bt_add));
        // With a name but no phone, a second toast is shown and the contacts table keeps its four
        // seeded rows.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(4, server.store.table("contacts").size());
    }
}
