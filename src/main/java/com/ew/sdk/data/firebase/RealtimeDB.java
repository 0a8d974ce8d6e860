/*
 * Reads and overwrites nodes in the Firebase Realtime Database at the path rootID/childID, with
 * shortcuts that use the signed-in Firebase Auth user's uid as the child under "users". Reads
 * register a one-shot listener, so each result arrives once, asynchronously, through
 * RealtimeDBQueryListener: queryComplete with the value, or queryFailed with a code (202 when no
 * user is signed in, 204 when reading the snapshot throws, otherwise the database error code).
 * Writes replace the whole child node and report through RealtimeDBSaveListener, and their boolean
 * return only says whether the request was sent. The user-scoped methods check sign-in and then
 * delegate to the path-based ones.
 */
package com.ew.sdk.data.firebase;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.SystemUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * <p>实时数据库
 * <p>读写配置信息
 */
public class RealtimeDB {
    /**
     * <p>查询数据（先rootID再childID）</p>
     * @param rootID 目录id
     * @param childID 字段id
     * @param callback 回调
     */
    public static void getConfigs(@NonNull String rootID, @NonNull String childID, @NonNull final RealtimeDBQueryListener callback){
        // The path is rootID then childID; e.g. rootID "users" and childID "abc" reads the node
        // users/abc.
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference(rootID);
        DatabaseReference child_query = mDatabase.child(childID);
        // A single-value listener fires at most once and then detaches, so the callback never sees
        // later changes to the node.
        child_query.addListenerForSingleValueEvent(new ValueEventListener(){
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    // getValue returns plain Java types (maps, lists, strings, numbers, booleans),
                    // or null when the node does not exist, so a missing node arrives through
                    // queryComplete with null rather than as a failure.
                    Object object = snapshot.getValue();
                    if (callback != null){
                        callback.queryComplete(object);
                    }
                }catch (Exception e){
                    DLog.e(e);
                    if (callback != null){
                        // 204 is the code this class uses for a snapshot that could not be read or
                        // converted.
                        callback.queryFailed(204, e.getMessage());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (callback != null){
                    // Cancellation, such as a permission denial from the database rules, passes
                    // the database's own error code and message through.
                    callback.queryFailed(error.getCode(),error.getMessage());
                }
            }
        });
    }

    /**
     * <p>查询数据（先rootID再childID）</p>
     * @param rootID 目录id
     * @param childID 字段id
     * @param callback 回调
     * @param entityClass 结果数据的class类型
     */
    public static <T> void getConfigs(@NonNull String rootID, @NonNull String childID, @NonNull Class<T> entityClass, @NonNull final RealtimeDBQueryListener callback){
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference(rootID);
        DatabaseReference child_query = mDatabase.child(childID);
        child_query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    // The snapshot is mapped onto entityClass; data whose shape does not fit the
                    // class throws here and is reported as failure 204 instead of escaping the
                    // listener.
                    T object = snapshot.getValue(entityClass);
                    if (callback != null){
                        callback.queryComplete(object);
                    }
                }catch (Exception e){
                    DLog.e(e);
                    if (callback != null){
                        callback.queryFailed(204, e.getMessage());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (callback != null){
                    callback.queryFailed(error.getCode(),error.getMessage());
                }
            }
        });
    }

    /**
     * <p>查询当前用户的信息（保存在users目录下，以当前用户的uid为key）</p>
     * @param callback 回调
     */
    public static <T> void getCurrentUserConfigs(@NonNull final RealtimeDBQueryListener callback){
        String shaUID10 = null;
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user with a uid no query is made, and the callback fails with 202 at
        // once, on the caller's thread.
        if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())){
            if (callback != null){
                callback.queryFailed(202,"current user not sign in");
            }
            return;
        }
        shaUID10 = currentUser.getUid();
        // The uid becomes the child key, so each user reads only the node users/<uid>.
        getConfigs("users",shaUID10,callback);
    }

    /**
     * <p>查询当前用户的信息（保存在users目录下，以当前用户的uid为key）</p>
     * @param callback 回调
     * @param entityClass 结果数据的class类型
     */
    public static <T> void getCurrentUserConfigs(@NonNull Class<T> entityClass, @NonNull final RealtimeDBQueryListener callback){
        String shaUID10 = null;
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())){
            if (callback != null){
                callback.queryFailed(202,"current user not sign in");
            }
            return;
        }
        shaUID10 = currentUser.getUid();
        getConfigs("users",shaUID10,entityClass,callback);
    }

    /**
     * <p>保存配置
     * <p>RealtimeDB默认采用重写保存（重新设置目标字段）</p>
     *
     * @param rootID 目录id
     * @param childID 字段id
     * @param obj 需要保存的数据
     * @param callback 回调
     * @return 是否发出的保存请求，成功并不代表保存成功，只能代表向数据库发出了保存请求
     */
    public static boolean writeConfigs(@NonNull String rootID, @NonNull String childID, @NonNull Object obj, @NonNull final RealtimeDBSaveListener callback){
        // Network availability is checked before anything else; when offline the callback gets
        // onFailed synchronously and false is returned without touching the database.
        if (!SystemUtils.isNetworkAvailable()){
            if (DLog.isDebug()){
                DLog.e("Firebase writeConfigs error, network is unavailable");
            }
            if (callback != null){
                callback.onFailed();
            }
            return false;
        }
        // An empty rootID or childID or a null obj also fails synchronously, so onFailed can be
        // called before this method returns as well as later from the completion listener.
        if (!TextUtils.isEmpty(rootID) && !TextUtils.isEmpty(childID) && obj != null){
            try {
                // setValue replaces everything under rootID/childID, so fields absent from obj are
                // removed from the node rather than kept.
                FirebaseDatabase.getInstance().getReference(rootID).child(childID).setValue(obj).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // This listener runs later, once the server accepts or rejects the write;
                        // a true return from this method says nothing about that outcome.
                        if (task.isSuccessful()){
                            if (callback != null){
                                callback.onComplete();
                            }
                        }else {
                            if (callback != null){
                                callback.onFailed();
                            }
                        }
                    }
                });
            }catch (Exception e){
                // Only exceptions thrown while building the reference or issuing setValue are
                // caught here; they become onFailed and false.
                DLog.e(e);
                if (callback != null){
                    callback.onFailed();
                }
                return false;
            }
        }else {
            if (DLog.isDebug()){
                DLog.e("Firebase writeConfigs error, method params is null");
            }
            if (callback != null){
                callback.onFailed();
            }
            return false;
        }

        return true;
    }

    /**
     * 将数据保存到当前用户的uid对应的位置。<br>
     * <p>RealtimeDB默认采用重写保存（重新设置目标字段）</p>
     *
     * @param obj 需要保存的数据
     * @return 是否发出的保存请求，成功并不代表保存成功，只能代表向数据库发出了保存请求
     */
    public static boolean writeCurrentUserConfigs(@NonNull Object obj, @NonNull final RealtimeDBSaveListener callback) {
        String shaUID = null;
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Same sign-in rule as getCurrentUserConfigs: no user or an empty uid fails at once with
        // onFailed and false.
        if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
            if (DLog.isDebug()){
                DLog.e("Firebase writeCurrentUserConfigs error, user not sign in");
            }
            if (callback != null){
                callback.onFailed();
            }
            return false;
        }
        shaUID = currentUser.getUid();
        // The returned flag is writeConfigs' result, so it also reflects the network and parameter
        // checks made there.
        return writeConfigs("users",shaUID,obj,callback);
    }

}
