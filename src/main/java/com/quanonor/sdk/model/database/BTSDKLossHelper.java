/*
 * Keeps a local SQLite record of billing purchases in a single loss table through one shared
 * helper instance. insert stores each Purchase's signature and original JSON with the current user
 * name. isAddLoss checks by signature whether a row already exists, and getAllLoseOrder reads
 * every row back, newest first, as BTSDKLossOrderBean objects. Failures inside the SQL calls are
 * printed and swallowed rather than thrown.
 */
package com.quanonor.sdk.model.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.bean.BTUserDHBean;

import java.util.ArrayList;

public class BTSDKLossHelper extends SQLiteOpenHelper {

    //创建SQLiteHelper
    private static final BTSDKLossHelper ourInstance = new BTSDKLossHelper();

    /**
     * sql实例化
     * @return
     */
    public static BTSDKLossHelper getInstance() {
        return ourInstance;
    }

    /**
     * 构造函数
     */
    private BTSDKLossHelper() {
        // Built once, when the class initialises, with whatever context BTSDKModel returns at that
        // moment; the database name and version 1 are fixed here.
        super(BTSDKModel.getInstance().getApp(), "BT_SDK_LOSS_ORDER", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both signature and json are unique, so the same purchase can be stored only once; a
        // second insert of it violates the constraint.
        String sql = "create table loss\n" +
                "(\n" +
                "    _id       integer primary key autoincrement,\n" +
                "    username  text,\n" +
                "    signature text not null unique,\n" +
                "    json      text not null unique\n" +
                ");";
        db.execSQL(sql);
    }

    /**
     * Nothing runs on upgrade, so raising the version above 1 would leave the existing table
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 添加订单
     * @param purchase
     */
    public void insert(Purchase purchase) {
        // When there is no user info or its name is empty, the row is stored with an empty
        // username rather than null.
        String username = "";
        BTUserDHBean dhInfo = BTSDKModel.getInstance().getBTDHInfo();
        if (dhInfo != null && !TextUtils.isEmpty(dhInfo.getUsername())) {
            username = dhInfo.getUsername();
        }
        SQLiteDatabase database = getWritableDatabase();
        String sql = "insert into loss (username, signature, json)" +
                "\nvalues (?, ?, ?);";
        try {
            // A duplicate signature or json makes execSQL throw, and the catch below prints and
            // ignores it, so re-inserting a known purchase silently does nothing.
            database.execSQL(sql, new Object[]{username, purchase.getSignature(), purchase.getOriginalJson()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否已经添加进入数据库
     * @param signature
     * @return
     */
    public boolean isAddLoss(String signature) {
        boolean exists = false;
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select *\n" +
                    "from loss\n" +
                    "where signature is ?;";
            // String.valueOf turns a null signature into the text "null", which matches no stored
            // row unless one holds that exact text.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(signature)});
            int count = cursor.getCount();
            if (count > 0) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     *获取订单
     * @return
     */
    public ArrayList<BTSDKLossOrderBean> getAllLoseOrder() {
        ArrayList<BTSDKLossOrderBean> list = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select *\n" +
                    "from loss\n" +
                    "order by _id desc;";
            cursor = database.rawQuery(sql, null);
            boolean first = cursor.moveToFirst();
            if (first) {
                do {
                    // Column indexes 0 to 3 follow the column order of the create statement: _id,
                    // username, signature, json.
                    int id = cursor.getInt(0);
                    String username = cursor.getString(1);
                    String signature = cursor.getString(2);
                    String json = cursor.getString(3);
                    BTSDKLossOrderBean orderBean = new BTSDKLossOrderBean(id, username, signature, json);
                    list.add(orderBean);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // If reading fails partway, the rows already collected are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
}
