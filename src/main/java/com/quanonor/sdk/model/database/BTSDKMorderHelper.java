/*
 * Keeps a local SQLite record of in-app orders, one row per platform order, and moves each row
 * through four steps: creation, binding to a Google Play purchase, consumption and server sync.
 * The single shared instance opens database sdkdb, whose onCreate builds table mijuorders; each
 * data method opens the database through the helper and runs one SQL statement. The expected call
 * order is onPOrderCreated when a platform order is made, then getPOrder to match a later purchase
 * to it, then onGooglePay to store that purchase, and finally onOrderConsume and onOrderSync as
 * those steps succeed. The list queries pick rows by the bind, sync, consume and gOrder flags, so
 * callers can find and retry unfinished steps. Write methods report false only when the SQL
 * throws.
 */
package com.quanonor.sdk.model.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.pay.utils.Purchase;
import com.quanonor.sdk.utils.BTSPUtils;

import java.util.ArrayList;

/**
 * 订单数据表帮助类,
 * 记录平台订单与谷歌订单的绑定、消费和同步状态.
 *
 * !单例
 *
 */
public class BTSDKMorderHelper extends SQLiteOpenHelper{

    /**
     * Built when the class is first loaded, so BTSDKModel must already hold the application
     * context at that moment. Every caller shares this one helper and the database connection it
     * caches.
     */
    private static final BTSDKMorderHelper ourInstance = new BTSDKMorderHelper();

    /**
     * 获取单例
     *
     * !单例
     *
     * @return 单例
     */
    public static BTSDKMorderHelper getInstance() {
        // Always the same eagerly built object, so no lazy creation or locking is needed here.
        return ourInstance;
    }

    /**
     * 以 BTSDKModel 中获取的全局上下文对象为参数,
     * 打开数据库 sdkdb (版本 1).
     *
     * !单例
     *
     */
    private BTSDKMorderHelper() {
        // Version 1 with no cursor factory. Raising the version number would send existing
        // installs to onUpgrade instead of onCreate, so their table would not be rebuilt.
        super(BTSDKModel.getInstance().getApp(), "sdkdb",
                null, 1);
    }

    /**
     * 创建订单数据表 mijuorders,
     * 并记录数据库的创建时间.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the sdkdb file does not exist yet. The unique constraints allow at most
        // one row per platform order, Google order, token, signature and JSON, and a repeated
        // value makes the insert or update throw. The column order declared here fixes the
        // positions 0 to 12 that the list readers use.
        db.execSQL("create table mijuorders\n" +
                "(\n" +
                "--     主键\n" +
                "    _id        integer primary key autoincrement,\n" +
                "--     状态 1:平台订单 , 2:绑定谷歌订单 , 3:同步订单(已完成)\n" +
                "    state      integer        not null default 1,\n" +
                "--     是否绑定谷歌订单 : state = 2\n" +
                "    bind       integer                 default 0,\n" +
                "--     订单创建时间\n" +
                "    createTime integer unique not null,\n" +
                "--     平台订单号\n" +
                "    pOrder     text           not null unique,\n" +
                "--     商品ID\n" +
                "    sku        text           not null,\n" +
                "--     谷歌订单号\n" +
                "    gOrder     text unique,\n" +
                "--     谷歌支付时间\n" +
                "    gTime      integer unique,\n" +
                "--     谷歌支付凭证\n" +
                "    gSignature text unique,\n" +
                "--     谷歌支付秘钥\n" +
                "    gToken     text unique,\n" +
                "--     谷歌支付原数据\n" +
                "    gJson      text unique,\n" +
                "--     是否消费成功该订单\n" +
                "    consume    integer                 default 0,\n" +
                "--     是否同步该订单\n" +
                "    sync       integer                 default 0\n" +
                ");");

        // Saved only on first creation, so the stored value marks when this device's order table
        // began and is not refreshed on later opens.
        BTSPUtils.putLong("BT_SDK_DB_CREATE_TIME",
                System.currentTimeMillis());
    }

    /**
     * 升级数据库, 暂无操作
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 创建该编号唯一的平台订单.
     *
     * !已存在同编号的订单则插入异常失败返回 false
     *
     * @param sku 商品编号
     * @param pOrder 创建的唯一编号
     * @return 是否插入成功
     */
    public boolean onPOrderCreated(String sku, String pOrder) {
        SQLiteDatabase db = getWritableDatabase();

        // state, bind 等字段使用默认值
        try {
            // createTime is the current millisecond written straight into the SQL, while pOrder
            // and sku are bound. state, bind, consume and sync take their defaults of 1, 0, 0 and
            // 0. Because createTime is unique, a second order created in the same millisecond also
            // fails, as does a repeated pOrder. String.valueOf turns a null argument into the text
            // null, which passes the not null rule.
            db.execSQL("insert into mijuorders (createTime, pOrder, sku)\n" +
                    "values (" + System.currentTimeMillis() + ", ?, ?);",
                    new Object[]{String.valueOf(pOrder), String.valueOf(sku)});
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a unique constraint clash, only prints the stack trace and
            // reports false, and nothing is retried.
            return false;
        }

        return true;
    }

    /**
     * 通过谷歌订单的商品编号和支付时间,
     * 查找之前创建的、尚未绑定的最新平台订单,
     * 找到则返回平台订单号, 否则返回 ""!
     *
     * @param purchase 查询到的未经处理的新订单
     * @return 订单对应的平台订单编号,不存在则为 "" (空字符串)
     */
    public String getPOrder(Purchase purchase) {

        // Stays empty when no row matches or the query throws. Callers must therefore test for the
        // empty string rather than null, unlike with queryPOrder.
        String result = "";
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = null;
        try {
            // Picks the newest platform order for the same sku that is unbound, unsynced and
            // unconsumed, and was created strictly before the purchase time. Example: with rows
            // created at 1000 and 2000, a purchase at 2500 gives the 2000 row, a purchase at 1500
            // gives the 1000 row, and a purchase at 900 gives none.
            String sql = "select pOrder \n" +
                    "from mijuorders\n" +
                    "where createTime < " + purchase.getPurchaseTime() + "\n" +
                    "  and sku is ?\n" +
                    "  and state is 1\n" +
                    "  and bind is 0\n" +
                    "  and sync is 0\n" +
                    "  and consume is 0\n" +
                    "  and gOrder isnull\n" +
                    "order by createTime desc;";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(purchase.getSku())});

            int count = cursor.getCount();
            // No candidate, so the method returns at once; the finally block still closes the
            // cursor.
            if (count == 0) return "";

            // Only the first row is used, which is the newest because of the descending order.
            if (cursor.moveToFirst()) result = cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return and exceptions.
            if (null != cursor && !cursor.isClosed())
                cursor.close();
        }

        return result;
    }

    /**
     * Same matching as the overload above, but for a purchase object from the Play Billing
     * library. Both build identical SQL from getPurchaseTime and getSku, so a change to one query
     * belongs in both.
     */
    public String getPOrder(com.android.billingclient.api.Purchase purchase) {

        String result = "";
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = null;
        try {
            String sql = "select pOrder \n" +
                    "from mijuorders\n" +
                    "where createTime < " + purchase.getPurchaseTime() + "\n" +
                    "  and sku is ?\n" +
                    "  and state is 1\n" +
                    "  and bind is 0\n" +
                    "  and sync is 0\n" +
                    "  and consume is 0\n" +
                    "  and gOrder isnull\n" +
                    "order by createTime desc;";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(purchase.getSku())});

            int count = cursor.getCount();
            if (count == 0) return "";

            if (cursor.moveToFirst()) result = cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed())
                cursor.close();
        }

        return result;
    }

    /**
     * 将谷歌支付成功的订单信息
     * 绑定到对应的平台订单上.
     *
     * @param purchase 谷歌支付返回的订单信息
     * @param outTradeNo 平台订单号
     * @return 是否更新成功
     */
    public boolean onGooglePay(Purchase purchase, String outTradeNo) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            // Moves a platform order from state 1 to state 2 and stores the Google order id,
            // purchase time, raw JSON, token and signature. The where clause only touches a row
            // still in its first, unbound state, so a second call for the same pOrder changes
            // nothing.
            String sql = "update mijuorders\n" +
                    "set state      = 2,\n" +
                    "    bind       = 1,\n" +
                    "    gOrder     = ?,\n" +
                    "    gTime      = " + purchase.getPurchaseTime() + ",\n" +
                    "    gJson      = ?,\n" +
                    "    gToken     = ?,\n" +
                    "    gSignature = ?\n" +
                    "where pOrder is ?\n" +
                    "  and state is 1\n" +
                    "  and gOrder isnull\n" +
                    "  and bind is 0\n" +
                    "  and sync is 0\n" +
                    "  and consume is 0;";

            // The argument order must match the question marks: gOrder, gJson, gToken, gSignature,
            // then pOrder. Because these columns are unique, storing a Google order or token
            // already held by another row throws and returns false. When no row matches, execSQL
            // does not throw, so true only means the statement ran.
            db.execSQL(sql, new Object[]{
                    String.valueOf(purchase.getOrderId()),
                    String.valueOf(purchase.getOriginalJson()),
                    String.valueOf(purchase.getToken()),
                    String.valueOf(purchase.getSignature()),
                    String.valueOf(outTradeNo)});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Play Billing overload with identical SQL, except that the token comes from getPurchaseToken
     * rather than getToken.
     */
    public boolean onGooglePay(com.android.billingclient.api.Purchase purchase, String outTradeNo) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            String sql = "update mijuorders\n" +
                    "set state      = 2,\n" +
                    "    bind       = 1,\n" +
                    "    gOrder     = ?,\n" +
                    "    gTime      = " + purchase.getPurchaseTime() + ",\n" +
                    "    gJson      = ?,\n" +
                    "    gToken     = ?,\n" +
                    "    gSignature = ?\n" +
                    "where pOrder is ?\n" +
                    "  and state is 1\n" +
                    "  and gOrder isnull\n" +
                    "  and bind is 0\n" +
                    "  and sync is 0\n" +
                    "  and consume is 0;";

            db.execSQL(sql, new Object[]{
                    String.valueOf(purchase.getOrderId()),
                    String.valueOf(purchase.getOriginalJson()),
                    String.valueOf(purchase.getPurchaseToken()),
                    String.valueOf(purchase.getSignature()),
                    String.valueOf(outTradeNo)});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 操作成功后更改该订单为已同步状态,
     *
     * @param gOrder 谷歌订单号
     * @return 是否更改成功
     */
    public boolean onOrderSync(String gOrder) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            // Marks the row with this Google order id as synced and finished (state 3); gOrder is
            // unique, so at most one row changes. Unbound rows have a null gOrder and never match,
            // because the argument is always bound as text.
            String sql = "update mijuorders\n" +
                    "set sync = 1,\n" +
                    "    state = 3\n" +
                    "where gOrder is ?;";

            db.execSQL(sql, new Object[]{String.valueOf(gOrder)});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 操作成功后更改该订单为已消费状态,
     *
     * @param gToken 谷歌支付 token
     * @return 是否更改成功
     */
    public boolean onOrderConsume(String gToken) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            // Sets only the consume flag and leaves state unchanged, so consumption and sync are
            // tracked separately and can happen in either order. gToken is unique, so at most one
            // row changes, and a token with no row still returns true.
            String sql = "update mijuorders\n" +
                    "set consume = 1\n" +
                    "where gToken is ?;";

            db.execSQL(sql, new Object[]{String.valueOf(gToken)});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 获取所有订单
     *
     * !所有订单
     *
     * @return 获取到的订单集
     */
    public ArrayList<BTSDKMiJuOrder> getAllOrders() {
        // Returns every row, newest id first. An empty table or a query error yields an empty
        // list, never null.
        ArrayList<BTSDKMiJuOrder> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;
        try {
            String sql = "select * \n" +
                    "from mijuorders\n" +
                    "order by _id desc;";

            cursor = db.rawQuery(sql, null);

            boolean moveToFirst = cursor.moveToFirst();

            if (moveToFirst)
                do {
                    // Reads by column position, which relies on the column order in onCreate: 8 is
                    // gSignature, 9 is gToken and 10 is gJson. Adding or reordering columns there
                    // would shift these positions in all five list readers.
                    int _id = cursor.getInt(0);
                    int state = cursor.getInt(1);
                    int bind = cursor.getInt(2);
                    long createTime = cursor.getLong(3);
                    String pOrder = cursor.getString(4);
                    String sku = cursor.getString(5);
                    String gOrder = cursor.getString(6);
                    long gTime = cursor.getLong(7);
                    String signature = cursor.getString(8);
                    String token = cursor.getString(9);
                    String originJson = cursor.getString(10);
                    int consume = cursor.getInt(11);
                    int sync = cursor.getInt(12);
                    BTSDKMiJuOrder order = new BTSDKMiJuOrder(_id, state, bind,
                            createTime, pOrder, sku, gOrder, gTime, signature, token, originJson,
                            consume, sync);
                    list.add(order);

                } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) cursor.close();
        }

        return list;
    }

    /**
     * 获得所有尚未绑定谷歌订单的平台订单,
     * 即未支付的订单.
     *
     * !未绑定订单,
     * !未同步订单
     *
     * @return 未支付的订单
     */
    public ArrayList<BTSDKMiJuOrder> getAllNoPayOrders() {

        ArrayList<BTSDKMiJuOrder> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;
        try {
            // Rows still in their first state: never bound, synced or consumed, and with no Google
            // order. This is the same filter getPOrder uses, apart from the sku and time checks.
            String sql = "select * \n" +
                    "from mijuorders\n" +
                    "where bind is 0\n" +
                    "  and sync is 0\n" +
                    "  and state is 1\n" +
                    "  and consume is 0\n" +
                    "  and gOrder isnull\n" +
                    "order by _id desc;";

            cursor = db.rawQuery(sql, null);

            boolean moveToFirst = cursor.moveToFirst();

            if (moveToFirst)
                do {
                    // Same positional mapping as in getAllOrders.
                    int _id = cursor.getInt(0);
                    int state = cursor.getInt(1);
                    int bind = cursor.getInt(2);
                    long createTime = cursor.getLong(3);
                    String pOrder = cursor.getString(4);
                    String sku = cursor.getString(5);
                    String gOrder = cursor.getString(6);
                    long gTime = cursor.getLong(7);
                    String signature = cursor.getString(8);
                    String token = cursor.getString(9);
                    String originJson = cursor.getString(10);
                    int consume = cursor.getInt(11);
                    int sync = cursor.getInt(12);
                    BTSDKMiJuOrder order = new BTSDKMiJuOrder(_id, state, bind,
                            createTime, pOrder, sku, gOrder, gTime, signature, token, originJson,
                            consume, sync);
                    list.add(order);

                } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) cursor.close();
        }

        return list;
    }

    /**
     * 已绑定谷歌订单并已同步的订单列表
     *
     * !已绑定订单,
     * !已同步订单
     *
     * @return 已完成的订单
     */
    public ArrayList<BTSDKMiJuOrder> getAllFinishedOrders() {

        ArrayList<BTSDKMiJuOrder> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;
        try {
            // Finished means bound and synced with a Google order. consume is not tested, so a
            // finished row may still be unconsumed and can also appear in getAllNoConsumeOrders.
            String sql = "select * \n" +
                    "from mijuorders\n" +
                    "where bind is 1\n" +
                    "  and sync is 1\n" +
                    "  and gOrder not null\n" +
                    "order by _id desc;";

            cursor = db.rawQuery(sql, null);

            boolean moveToFirst = cursor.moveToFirst();

            if (moveToFirst)
                do {
                    // Same positional mapping as in getAllOrders.
                    int _id = cursor.getInt(0);
                    int state = cursor.getInt(1);
                    int bind = cursor.getInt(2);
                    long createTime = cursor.getLong(3);
                    String pOrder = cursor.getString(4);
                    String sku = cursor.getString(5);
                    String gOrder = cursor.getString(6);
                    long gTime = cursor.getLong(7);
                    String signature = cursor.getString(8);
                    String token = cursor.getString(9);
                    String originJson = cursor.getString(10);
                    int consume = cursor.getInt(11);
                    int sync = cursor.getInt(12);
                    BTSDKMiJuOrder order = new BTSDKMiJuOrder(_id, state, bind,
                            createTime, pOrder, sku, gOrder, gTime, signature, token, originJson,
                            consume, sync);
                    list.add(order);

                } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) cursor.close();
        }

        return list;
    }

    /**
     * 获取所有已绑定谷歌订单,
     * 但尚未同步的订单列表.
     *
     * !未同步的已绑定谷歌订单
     *
     * @return 需要同步的订单
     */
    public ArrayList<BTSDKMiJuOrder> getAllNoSyncOrders() {
        ArrayList<BTSDKMiJuOrder> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;
        try {
            // Bound purchases whose sync flag is still 0, whatever their consume flag. A
            // successful onOrderSync removes a row from this list.
            String sql = "select *\n" +
                    "from mijuorders\n" +
                    "where bind is 1\n" +
                    "  and sync is 0\n" +
                    "  and gOrder not null \n" +
                    "order by _id desc;";

            cursor = db.rawQuery(sql, null);

            boolean moveToFirst = cursor.moveToFirst();

            if (moveToFirst)
                do {
                    // Same positional mapping as in getAllOrders.
                    int _id = cursor.getInt(0);
                    int state = cursor.getInt(1);
                    int bind = cursor.getInt(2);
                    long createTime = cursor.getLong(3);
                    String pOrder = cursor.getString(4);
                    String sku = cursor.getString(5);
                    String gOrder = cursor.getString(6);
                    long gTime = cursor.getLong(7);
                    String signature = cursor.getString(8);
                    String token = cursor.getString(9);
                    String originJson = cursor.getString(10);
                    int consume = cursor.getInt(11);
                    int sync = cursor.getInt(12);
                    BTSDKMiJuOrder order = new BTSDKMiJuOrder(_id, state, bind,
                            createTime, pOrder, sku, gOrder, gTime, signature, token, originJson,
                            consume, sync);
                    list.add(order);

                } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) cursor.close();
        }

        return list;
    }

    /**
     * 获取所有已绑定谷歌订单,
     * 但尚未消费的订单列表.
     *
     * @return 未消费的订单
     */
    public ArrayList<BTSDKMiJuOrder> getAllNoConsumeOrders() {
        ArrayList<BTSDKMiJuOrder> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;
        try {
            // Bound purchases not yet consumed, whatever their sync flag. A successful
            // onOrderConsume removes a row from this list.
            String sql = "select *\n" +
                    "from mijuorders\n" +
                    "where bind is 1\n" +
                    "  and consume is 0\n" +
                    "  and gOrder not null\n" +
                    "order by _id desc;";

            cursor = db.rawQuery(sql, null);

            boolean moveToFirst = cursor.moveToFirst();

            if (moveToFirst)
                do {
                    // Same positional mapping as in getAllOrders.
                    int _id = cursor.getInt(0);
                    int state = cursor.getInt(1);
                    int bind = cursor.getInt(2);
                    long createTime = cursor.getLong(3);
                    String pOrder = cursor.getString(4);
                    String sku = cursor.getString(5);
                    String gOrder = cursor.getString(6);
                    long gTime = cursor.getLong(7);
                    String signature = cursor.getString(8);
                    String token = cursor.getString(9);
                    String originJson = cursor.getString(10);
                    int consume = cursor.getInt(11);
                    int sync = cursor.getInt(12);
                    BTSDKMiJuOrder order = new BTSDKMiJuOrder(_id, state, bind,
                            createTime, pOrder, sku, gOrder, gTime, signature, token, originJson,
                            consume, sync);
                    list.add(order);

                } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) cursor.close();
        }

        return list;
    }

    /**
     * 查询该 平台订单号,商品编号对是否存在!
     *
     * @param sku 商品编号
     * @param outTradeNo 订单号
     * @return 是否存在
     */
    public boolean queryOrder(String sku, String outTradeNo) {
        boolean result = false;

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;
        try {
            // True when any row has this sku and platform order. pOrder is unique, so the count is
            // 0 or 1. An error leaves the result false, the same as not found.
            String sql = "select * \n" +
                    "from mijuorders\n" +
                    "where  sku is ?\n" +
                    "  and pOrder is ?;";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(sku), String.valueOf(outTradeNo)});

            int count = cursor.getCount();
            // Logs the count at error level under the tag Order on every call.
            Log.e("Order", "queryOrder: 查到平台订单号 : " + count);
            if (count != 0) result = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) cursor.close();
        }

        return result;
    }

    /**
     * 查询该谷歌订单号是否存在
     *
     * @param orderId 谷歌订单号
     * @return 是否存在
     */
    public boolean queryGOrder(String orderId) {
        boolean result = false;

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;
        try {
            // Matches by Google order id alone. Since gOrder is unique, at most one row counts,
            // and rows not yet bound never match.
            String sql = "select * \n" +
                    "from mijuorders\n" +
                    "where  gOrder is ?\n" +
                    ";";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(orderId)});

            int count = cursor.getCount();
            Log.e("Order", "queryOrder: 查到谷歌订单 : " + count);
            if (count != 0) result = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) cursor.close();
        }

        return result;
    }

    /**
     * 通过谷歌订单号,获取对应的平台订单号!
     *
     * @param orderId 谷歌订单号
     * @return 对应的平台订单号,无则 null
     */
    public String queryPOrder(String orderId) {
        // Unlike getPOrder, returns null rather than an empty string when nothing matches or the
        // query throws.
        String result = null;

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;
        try {
            String sql = "select pOrder \n" +
                    "from mijuorders\n" +
                    "where  gOrder is ?\n" +
                    ";";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(orderId)});

            int count = cursor.getCount();
            Log.e("Order", "queryOrder: 查询到平台订单 : " + count);
            // Exits early on no match; the finally block still closes the cursor.
            if (count <= 0) return null;

            // gOrder is unique, so the first row is the only one.
            if (cursor.moveToFirst()) result = cursor.getString(0);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) cursor.close();
        }

        return result;
    }
}
