/*
 * Stores string values such as token, user id, phone, city and search history in one private
 * preferences file, reached through a lazily created singleton. It also keeps sets of message ids
 * keyed by the target id itself. Each getter returns an empty string or empty set when nothing is
 * saved, and each save commits synchronously on the calling thread. clear() wipes that file
 * together with a database and several MyApplication fields. Two static helpers store and restore
 * a serialized Class object as Base64 in a file the caller names, apart from the singleton.
 */
package com.welvaza.agent.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tencent.qcloud.tim.uikit.utils.DBUtils;
import com.welvaza.agent.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesUtil {

    /**
     * Keys within the shared file; changing one leaves values saved under the old key unreadable
     * through these methods.
     */
    private final String SEARCH_HISTORY = "searchHistory";
    private final String USER_BEAN = "userBean";
    private final String TOKEN = "token";
    private final String CERNUM = "certnum";
    private final String USERID = "user_id";
    private final String USERSIN = "usersin";
    private final String AVTAR = "avtar";
    private final String PHONE = "phone";
    private final String WXNUM = "wxNum";
    private final String CITY = "city";
    private final String STATEID = "state_id";
    private final String NICKNAME = "nickname";
    private final String CITYID = "cityId";

    private SharedPreferences mSharedPreferences;
    private static SharedPreferencesUtil sInstance;

    /**
     * Reads the application instance statically, so MyApplication.sInstance must be set before the
     * first getInstance() call.
     */
    private SharedPreferencesUtil() {
        mSharedPreferences = MyApplication.sInstance.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked creation: the unlocked test skips the lock once the instance exists, and the
     * second test inside the lock stops two racing threads from each building one.
     */
    public static SharedPreferencesUtil getInstance() {
        if (sInstance == null) {
            synchronized (SharedPreferencesUtil.class) {
                if (sInstance == null) {
                    sInstance = new SharedPreferencesUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 清除sp保存的所有数据
     */
    public void clear() {
        // Deletes the database and resets MyApplication's area, distance and city selections (-1,
        // -1, empty, 0, chooseCity true) before removing every key from this file; files written
        // by saveUser under other names are untouched.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        DBUtils.getInstance().deleteDatabase();
        MyApplication.areaCurPositon = -1;
        MyApplication.distanceCurPositon = -1;
        MyApplication.mRegionDistanceId = "";
        MyApplication.cityCurPositon = 0;
        MyApplication.isChooseCity = true;
        editor.clear().commit();
    }

    public void saveSearchHistory(String searchHistory) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(SEARCH_HISTORY, searchHistory);
        // commit() writes to disk before returning, as every save here does; its success flag is
        // ignored.
        editor.commit();
    }

    public String readSearchHistory() {
        return mSharedPreferences.getString(SEARCH_HISTORY, "");
    }

    public void saveUserBeanJson(String userBeanJson) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(USER_BEAN, userBeanJson);
        editor.commit();
    }

    public String readUserBeanJson() {
        return mSharedPreferences.getString(USER_BEAN, "");
    }

    /*
     * 序列化后以Base64保存到手机里
     */
    public static <T> void saveUser(Context context, String fileName, String accountInfo, Class<T> clazz) throws Exception {
        // A null clazz fails this instanceof test and raises the exception before anything is
        // written.
        if (!(clazz instanceof Serializable)) {
            throw new Exception("User must implements Serializable");
        }
        // Writes to the file named by the caller, not the singleton's file, under the accountInfo
        // key.
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // The Class object itself is serialized, then its bytes are Base64-encoded into a
            // string; on an IOException the trace is printed and nothing is saved.
            oos.writeObject(clazz);
            String userBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            editor.putString(accountInfo, userBase64);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取保存在手机里面的类
     */
    public static <T> Class<T> getUser(Context context, String fileName, String loginfo, Class<T> clazz) {
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String userBase64 = pref.getString(loginfo, "");
        // A missing key gives no bytes to read, so the stream constructor below fails and the
        // passed clazz is returned unchanged, as it is for any IOException or unknown class while
        // reading.
        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(userBase64.getBytes(), Base64.DEFAULT));
        //读取对象
        Class result = clazz;
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            result = (Class) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
        }
        return result;
    }

    public void saveToken(String token) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TOKEN, token);
        editor.commit();
    }

    public String getToken() {
        return mSharedPreferences.getString(TOKEN, "");
    }

    public void saveCityId(String cityId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CITYID, cityId);
        editor.commit();
    }
    public String getCityId() {
        return mSharedPreferences.getString(CITYID, "");
    }
    public void saveWxNum(String wxNum) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(WXNUM, wxNum);
        editor.commit();
    }

    public String getWxNum() {
        return mSharedPreferences.getString(WXNUM, "");
    }
    public void saveCernum(String cernum){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CERNUM, cernum);
        editor.commit();
    }
    public String getCerNum(){
        return mSharedPreferences.getString(CERNUM,"");
    }

    public void saveUsersin(String usersin){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(USERSIN, usersin);
        editor.commit();
    }
    public String getUsersin(){
        return mSharedPreferences.getString(USERSIN,"");
    }

    public void saveUserId(String userId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(USERID, userId);
        editor.commit();
    }

    public String getCity() {
        return mSharedPreferences.getString(CITY, "");
    }
    public void saveCity(String city) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CITY, city);
        editor.commit();
    }

    /**
     * Returns the value saved by saveUserId.
     */
    public String getUserid() {
        return mSharedPreferences.getString(USERID, "");
    }

    public void savaImaHead(String photo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(AVTAR, photo);
        editor.commit();
    }


    public String getImgHead() {
        return mSharedPreferences.getString(AVTAR, "");
    }

    public void savaPhone(String phone) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PHONE, phone);
        editor.commit();
    }


    public String getPhone() {
        return mSharedPreferences.getString(PHONE, "");
    }


    public void savaNickName(String nickName) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(NICKNAME, nickName);
        editor.commit();
    }


    public String getNickName() {
        return mSharedPreferences.getString(NICKNAME, "");
    }
    /**
     * Returns a copy, because Android forbids changing the set that getStringSet hands back; a
     * target with no saved ids yields an empty set.
     */
    public Set<String> getLocalId(String targetId){
        return new HashSet<>(mSharedPreferences.getStringSet(targetId, new HashSet<String>()));
    }
    /**
     * The target id is itself the preference key in the shared file, so these sets are wiped by
     * clear(); adding an id already present leaves the set as it was, e.g. {"1"} plus "1" stays
     * {"1"} while {"1"} plus "2" becomes {"1","2"}.
     */
    public void saveLocalId(String targetId, String messageId) {
        HashSet<String> messageIds = (HashSet<String>) mSharedPreferences.getStringSet(targetId, new HashSet<String>());
        // Copies before adding, since the set from getStringSet must not be modified in place.
        Set<String> messageIdsNew = new HashSet<String>(messageIds);
        messageIdsNew.add(messageId);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(targetId, messageIdsNew);
        editor.commit();
    }

    /**
     * Removing an id that is not in the set still rewrites the set unchanged.
     */
    public void removeLocalId(String targetId, String messageId) {
        HashSet<String> messageIds = (HashSet<String>) mSharedPreferences.getStringSet(targetId, new HashSet<String>());
        Set<String> messageIdsNew = new HashSet<String>(messageIds);
        messageIdsNew.remove(messageId);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(targetId, messageIdsNew);
        editor.commit();
    }

    /**
     * 保存楼盘id
     */
    public void saveStateId(String stateId){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(STATEID,stateId);
        editor.commit();
    }
    /**
     * 获取楼盘的id
     */
    public String getStateId(){
        return mSharedPreferences.getString(STATEID,"");
    }

}
